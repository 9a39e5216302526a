// Stand-in for Spell Engine's synchronized effects: effects whose presence the client is told about.
package net.spell_engine.api.effect;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;

public final class Synchronized {
    /** Every effect configured as synchronized. */
    public static final Set<MobEffect> EFFECTS = new HashSet<>();

    public static void configure(MobEffect effect, boolean value) {
        if (value) EFFECTS.add(effect); else EFFECTS.remove(effect);
    }
}
