// Stand-in for Spell Engine's cast types: a running cast, its timing, a refused attempt and animation kinds.
package net.spell_engine.internals.casting;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.spell_engine.api.spell.Spell;

public class SpellCast {
    /** A cast in progress: the spell, its length in ticks and the game time it started at. */
    public record Process(Holder<Spell> spell, int length, long startedAt) {
        public ResourceLocation id() { return spell.unwrapKey().orElseThrow().location(); }
        public long spellCastTicksSoFar(long gameTime) { return gameTime - startedAt; }
    }

    /** Cast speed and length in ticks. */
    public record Duration(float speed, int length) {}

    /** The outcome of a refused cast attempt. */
    public record Attempt() {
        public static Attempt none() { return new Attempt(); }
    }

    public enum Animation { RELEASE }
}
