// Stand-in for Minecraft's vanilla particle types (those the mod sends).
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers the flame type in the built-in particle registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame");

    private static SimpleParticleType register(String name) {
        var type = new SimpleParticleType(false);
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
