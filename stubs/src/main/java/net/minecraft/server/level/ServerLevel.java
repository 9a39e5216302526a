// Stand-in for Minecraft's server level: its players, ticking, and recorded particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final List<Particles> particles = new ArrayList<>();

    public record Particles(ParticleOptions type, Vec3 position, int count) {}

    public ServerLevel(MinecraftServer server) { super(false, server.registryAccess()); this.server = server; }

    public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
    public Entity getEntity(UUID id) { return entities.values().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null); }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particles(type, new Vec3(x, y, z), count));
        return count;
    }

    public void tick() {
        gameTime++;
        for (var entity : List.copyOf(entities.values())) if (!entity.isRemoved()) entity.tick();
    }
}
