// Stand-in for Minecraft's particle engine: sprite sets from the particle definitions, the live particles by render
// type, their ticking, and a render into a recording vertex consumer that counts the vertices drawn.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    /** Vertices drawn by the last render. */
    public int vertices;

    /** Binds the type's sprites, listed in assets/<ns>/particles/<path>.json, to the provider. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Unregistered particle type " + type);
        var path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        var stream = ParticleEngine.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) throw new IllegalStateException("Missing particle definition " + path);
        var sprites = new ArrayList<TextureAtlasSprite>();
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            for (var texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures"))
                sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures in " + path);
        // The provider makes particles of this type spawned on the client; this host spawns none by type.
        registration.create((index, max) -> sprites.get(index * (sprites.size() - 1) / Math.max(1, max)));
    }

    /**
     * Adds at once; Minecraft queues new particles until the next tick and caps each type.
     */
    public void add(Particle particle) { particles.computeIfAbsent(particle.getRenderType(), type -> new ArrayList<>()).add(particle); }

    /** The live particles, every render type. */
    public List<Particle> particles() { return particles.values().stream().flatMap(List::stream).filter(Particle::isAlive).toList(); }

    public void clearParticles() { particles.clear(); }

    public void tick() {
        for (var list : particles.values()) {
            for (var particle : List.copyOf(list)) if (particle.isAlive()) particle.tick();
            list.removeIf(particle -> !particle.isAlive());
        }
    }

    /** Draws every live particle, batch by batch; returns the vertices drawn. */
    public int render(Camera camera, float partialTicks) {
        int[] count = {0};
        var recorder = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { count[0]++; return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setColor(float red, float green, float blue, float alpha) { return this; }
            @Override public VertexConsumer setLight(int packedLight) { return this; }
        };
        for (var list : particles.values())
            for (var particle : List.copyOf(list)) if (particle.isAlive()) particle.render(recorder, camera, partialTicks);
        return vertices = count[0];
    }
}
