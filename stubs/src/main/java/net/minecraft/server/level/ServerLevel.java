// Stand-in for Minecraft's server level: its players and ticking.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) { super(false, server.registryAccess()); }

    @Override public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
    public Entity getEntity(UUID id) { return entities.values().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null); }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends nothing and returns count, where the game returns how many players it sent the
        // particles to.
        return count;
    }

    public void tick() {
        gameTime++;
        for (var entity : List.copyOf(entities.values())) if (!entity.isRemoved()) entity.tick();
    }
}
