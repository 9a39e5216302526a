// Stand-in for Minecraft's entity: identity, position, rotation, box and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * One factory serves all entities; the game gets it from the entity's level.
     */
    private static final DamageSources SOURCES = new DamageSources();
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    public int invulnerableTime;
    private final float width, height;
    /**
     * Nothing here sets it, so isRemoved stays false; the game sets it through remove with a
     * reason.
     */
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level, float width, float height) { this.level = level; this.width = width; this.height = height; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }
    public Vec3 getPosition(float partial) { return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial, zo + (z - zo) * partial); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float value) { yRot = value; }
    public void setXRot(float value) { xRot = value; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public float getEyeHeight() { return height * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }
    public boolean isRemoved() { return removed; }
    public CompoundTag getPersistentData() { return persistentData; }
    public DamageSources damageSources() { return SOURCES; }
    public boolean hurt(DamageSource source, float amount) { return false; }

    public void tick() {
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }
}
