// Stand-in for Minecraft's registry holder.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Holds a registry value; a reference asks its owning registry about tag membership, while the
 * default tag check answers false.
 */
public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> unwrapKey();
    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }
    default boolean is(TagKey<T> tag) { return false; }

    /** A registered entry: its key, value and the registry that owns it (for tag lookups). */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Registry<T> owner;
        public Reference(ResourceKey<T> key, T value, Registry<T> owner) { this.key = key; this.value = value; this.owner = owner; }
        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public boolean is(TagKey<T> tag) { return owner != null && owner.isIn(tag, key.location()); }
        @Override public boolean equals(Object o) { return o instanceof Holder<?> h && (key != null ? h.unwrapKey().map(key::equals).orElse(false) : h.value() == value); }
        @Override public int hashCode() { return key != null ? key.hashCode() : System.identityHashCode(value); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
