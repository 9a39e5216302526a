// Stand-in for Minecraft's block hit result.
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's, this carries no block position or hit face.
 */
public record BlockHitResult(Vec3 location, boolean miss) {
    public Vec3 getLocation() { return location; }
}
