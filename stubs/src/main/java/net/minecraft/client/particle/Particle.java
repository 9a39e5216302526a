// Stand-in for Minecraft's client particle: position, age and lifetime, bounds, and its draw call.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

/**
 * Holds position, age and bounds; unlike Minecraft, tick ages the particle without applying
 * gravity or motion, and light is fixed full-bright rather than read from the level.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z;
    protected boolean hasPhysics = true;
    protected float gravity;
    protected int age, lifetime;
    private boolean removed;
    private AABB box;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
        box = new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1);
    }

    /** Ages the particle; it is removed once its lifetime is reached. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) remove();
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);
    public abstract ParticleRenderType getRenderType();

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public AABB getBoundingBox() { return box; }
    public void setBoundingBox(AABB box) { this.box = box; }
    public AABB getRenderBoundingBox(float partialTicks) { return box; }
    protected int getLightColor(float partialTicks) { return 0xF000F0; }
}
