// Stand-in for Minecraft's vanilla items: air plus the materials the mod names as repair items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item IRON_SWORD, FLINT, IRON_INGOT, GOLD_INGOT, DIAMOND, NETHERITE_INGOT, GOLD_BLOCK, CRYING_OBSIDIAN, BOW, STICK;

    static {
        register("air", AIR);
        IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
        FLINT = register("flint", new Item(new Item.Properties()));
        IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
        GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
        DIAMOND = register("diamond", new Item(new Item.Properties()));
        NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
        GOLD_BLOCK = register("gold_block", new Item(new Item.Properties()));
        CRYING_OBSIDIAN = register("crying_obsidian", new Item(new Item.Properties()));
        // Minecraft makes the bow a BowItem, a subclass; this stub uses ProjectileWeaponItem
        // itself.
        BOW = register("bow", new ProjectileWeaponItem(new Item.Properties().durability(384)));
        STICK = register("stick", new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) { BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item); return item; }
}
