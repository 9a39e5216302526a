// Stand-in for Spell Engine's synchronized effects; this host's client copies every effect, so marking one changes nothing.
package net.spell_engine.api.effect;

import net.minecraft.world.effect.MobEffect;

public final class Synchronized {
    public static void configure(MobEffect effect, boolean value) {}
}
