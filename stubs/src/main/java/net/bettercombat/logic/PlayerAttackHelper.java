// Stand-in for Better Combat's attack helper: weapon range and the attack of the current combo step.
package net.bettercombat.logic;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public final class PlayerAttackHelper {
    /** The player's entity interaction range attribute plus the weapon's range bonus. */
    public static double getRangeForItem(Player player, ItemStack stack) {
        return range(player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), stack);
    }

    /** Like getRangeForItem, but from the interaction range's base value, without modifiers. */
    public static double getStaticRange(Player player, ItemStack stack) {
        return range(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).getBaseValue(), stack);
    }

    /** The given base range plus the main-hand weapon's range bonus. */
    public static double getRangeWithWeapon(Player player, double base) {
        return range(base, player.getMainHandItem());
    }

    /** The main-hand weapon's attack for this combo step (0-based count), or null without a melee weapon. */
    public static AttackHand getCurrentAttack(Player player, int comboCount) {
        var stack = player.getMainHandItem();
        var attributes = attributes(stack);
        if (attributes == null || attributes.attacks().isEmpty()) return null;
        int index = Math.floorMod(comboCount, attributes.attacks().size());
        return new AttackHand(attributes.attacks().get(index), new ComboState(index + 1), false, attributes, stack);
    }

    private static double range(double base, ItemStack stack) {
        var attributes = attributes(stack);
        return attributes == null ? base : base + attributes.rangeBonus();
    }

    /** Every melee weapon (sword, tool, trident) swings the default attributes; anything else has none. */
    private static WeaponAttributes attributes(ItemStack stack) {
        var item = stack.getItem();
        // Here attributes come from the item's class. Better Combat looks them up in its weapon
        // registry, loaded from data files.
        return !stack.isEmpty() && (item instanceof SwordItem || item instanceof DiggerItem || item instanceof TridentItem)
                ? WeaponAttributes.DEFAULT : null;
    }
}
