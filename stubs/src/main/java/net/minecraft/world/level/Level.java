// Stand-in for Minecraft's level: entities, solid blocks, ray clips, the border and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final boolean isClientSide;
    protected long gameTime;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> solid = new HashSet<>();
    private final WorldBorder border = new WorldBorder();
    private final RegistryAccess registries;

    protected Level(boolean clientSide, RegistryAccess registries) { this.isClientSide = clientSide; this.registries = registries; }

    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public RegistryAccess registryAccess() { return registries; }
    public WorldBorder getWorldBorder() { return border; }
    public abstract List<? extends Player> players();

    public void addFreshEntity(Entity entity) { entity.setLevel(this); entities.put(entity.getId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }
    public Entity getEntity(int id) { return entities.get(id); }
    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        var found = new ArrayList<T>();
        for (var entity : entities.values())
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        return found;
    }

    public void setSolid(BlockPos pos, boolean value) { if (value) solid.add(pos); else solid.remove(pos); }
    private static AABB box(BlockPos pos) { return new AABB(pos.x(), pos.y(), pos.z(), pos.x() + 1, pos.y() + 1, pos.z() + 1); }

    /** Stops at the first solid block face along the segment; a miss ends at the segment's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from(), to = context.to(), best = null;
        for (var pos : solid) {
            var hit = box(pos).clip(from, to);
            if (hit.isPresent() && (best == null || hit.get().distanceToSqr(from) < best.distanceToSqr(from))) best = hit.get();
        }
        return best == null ? new BlockHitResult(to, true) : new BlockHitResult(best, false);
    }

    public boolean noCollision(Entity entity, AABB area) {
        // Only solid blocks count here; Minecraft also fails on hard-colliding entities and on the
        // world border.
        for (var pos : solid) if (box(pos).intersects(area)) return false;
        return true;
    }

    /**
     * Neither overload plays or sends anything in this stub; Minecraft's server level broadcasts
     * the sound to nearby players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
