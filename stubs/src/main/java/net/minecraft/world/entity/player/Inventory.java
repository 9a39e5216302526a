// Stand-in for Minecraft's player inventory: 36 slots (the selected one is the main hand), armor and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int free = items.indexOf(ItemStack.EMPTY);
        for (int i = 0; free < 0 && i < items.size(); i++) if (items.get(i).isEmpty()) free = i;
        if (free < 0) return false;
        // Stores the given stack itself and never merges it into matching stacks, unlike vanilla.
        items.set(free, stack);
        return true;
    }
    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return items.size(); }
    public ItemStack getItem(int slot) { return items.get(slot); }
}
