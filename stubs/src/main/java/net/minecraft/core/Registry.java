// Stand-in for Minecraft's registry: ids to values, holders, aliases and tags.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Maps ids to holders in registration order, remembers each value's id, resolves aliases and keeps
 * tags as sets of member ids; when a default id is set, lookups of unknown ids fall back to that
 * entry.
 */
public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** A registry whose lookups of missing ids answer the entry under defaultId (as the item registry answers air). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        var holder = new Holder.Reference<>(ResourceKey.create(key, id), value, this);
        entries.put(id, holder);
        ids.put(value, id);
        return holder;
    }

    public void clear() { entries.clear(); ids.clear(); tags.clear(); }
    public void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }
    public void bindTag(ResourceLocation tag, Set<ResourceLocation> members) { tags.put(tag, Set.copyOf(members)); }
    public boolean isIn(TagKey<T> tag, ResourceLocation id) { return tags.getOrDefault(tag.location(), Set.of()).contains(id); }
    public Collection<ResourceLocation> tagMembers(TagKey<T> tag) { return tags.getOrDefault(tag.location(), Set.of()); }

    private ResourceLocation resolve(ResourceLocation id) { return entries.containsKey(id) ? id : aliases.getOrDefault(id, id); }
    public boolean containsKey(ResourceLocation id) { return entries.containsKey(resolve(id)); }
    /** The value under the id (or alias); the registry's default value, or null, when absent. */
    public T get(ResourceLocation id) {
        var holder = entries.get(resolve(id));
        if (holder == null && defaultId != null) holder = entries.get(defaultId);
        return holder == null ? null : holder.value();
    }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(entries.get(resolve(id))); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    public ResourceLocation getKey(T value) { return ids.get(value); }
    public Collection<Holder.Reference<T>> holders() { return entries.values(); }
    public Set<ResourceLocation> keySet() { return entries.keySet(); }

    @Override public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing " + key));
    }
}
