// Stand-in for Spell Engine's spell registry key and lookup.
package net.spell_engine.api.spell.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;

public final class SpellRegistry {
    public static final ResourceKey<Registry<Spell>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "spell"));

    /** The spells loaded from data, as the level's registries hold them. */
    public static Registry<Spell> from(Level level) {
        return level.registryAccess().registryOrThrow(KEY);
    }
}
