// Stand-in for Minecraft's item-like.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
