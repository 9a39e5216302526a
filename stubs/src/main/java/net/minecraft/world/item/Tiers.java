// Stand-in for Minecraft's vanilla tool tiers (uses, damage bonus, enchantability).
package net.minecraft.world.item;

public enum Tiers implements Tier {
    STONE(131, 1, 5), IRON(250, 2, 14), DIAMOND(1561, 3, 10), GOLD(32, 0, 22), NETHERITE(2031, 4, 15);

    private final int uses, enchantment;
    private final float damage;
    Tiers(int uses, float damage, int enchantment) { this.uses = uses; this.damage = damage; this.enchantment = enchantment; }
    @Override public int getUses() { return uses; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public int getEnchantmentValue() { return enchantment; }
}
