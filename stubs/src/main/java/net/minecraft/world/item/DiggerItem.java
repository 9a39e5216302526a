// Stand-in for Minecraft's DiggerItem; the mod only tests for it.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) { super(properties); }
}
