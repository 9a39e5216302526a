// Stand-in for Minecraft's registry access: the built-in registries plus the ones loaded from data.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Gives registries by key, preferring ones added here and falling back to the built-in registries;
 * an unknown key throws.
 */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) { registries.put(registry.key().location(), registry); return registry; }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        var registry = registries.containsKey(key.location()) ? registries.get(key.location()) : BuiltInRegistries.byKey(key.location());
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<T>) registry;
    }

    @Override public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) { return registryOrThrow(key); }
}
