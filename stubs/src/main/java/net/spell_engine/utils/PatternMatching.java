// Stand-in for Spell Engine's registry entry patterns: an exact id, or "#" and a tag id.
package net.spell_engine.utils;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class PatternMatching {
    public static <T> boolean matches(Holder<T> entry, ResourceKey<? extends Registry<T>> registryKey, String pattern) {
        if (pattern == null || pattern.isEmpty()) return false;
        if (pattern.startsWith("#")) return entry.is(TagKey.create(registryKey, ResourceLocation.parse(pattern.substring(1))));
        return entry.is(ResourceLocation.parse(pattern));
    }
}
