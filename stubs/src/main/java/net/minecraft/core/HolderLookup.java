// Stand-in for Minecraft's holder lookups.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * Looks up registries and their entries.
 */
public interface HolderLookup {
    interface RegistryLookup<T> {
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
