// Stand-in for Minecraft's recipe ingredient.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final List<ItemLike> items;
    private Ingredient(List<ItemLike> items) { this.items = items; }
    public static Ingredient of(ItemLike... items) { return new Ingredient(List.of(items)); }
    public boolean test(ItemStack stack) { return items.stream().anyMatch(item -> stack.is(item.asItem())); }
}
