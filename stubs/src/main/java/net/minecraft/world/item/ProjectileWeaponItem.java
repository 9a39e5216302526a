// Stand-in for Minecraft's ProjectileWeaponItem; the mod only tests for it.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }
}
