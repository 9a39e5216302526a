// Stand-in for Spell Engine's spell events, posted by the cast path (SpellCasting).
package net.spell_engine.api.spell.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.casting.SpellCast;

public final class SpellEvents {
    /** PRE runs before a cast starts (a non-null attempt refuses it); POST runs after the spell is delivered. */
    public static final CastingAttempt CASTING_ATTEMPT = new CastingAttempt();
    /** Runs when a spell is delivered. */
    public static final Event<Cast> SPELL_CAST = new Event<>();

    public static final class CastingAttempt {
        public final Event<Attempt> PRE = new Event<>();
        public final Event<Attempt> POST = new Event<>();
    }

    public interface Attempt { SpellCast.Attempt onAttempt(AttemptArgs args); }
    public record AttemptArgs(Player caster, Holder<Spell> spell) {}

    public interface Cast { void onSpellCast(CastArgs args); }
    public record CastArgs(Player caster, Holder<Spell> spell) {}

    public static final class Event<T> {
        private final List<T> listeners = new ArrayList<>();
        public void register(T listener) { listeners.add(listener); }
        public List<T> listeners() { return List.copyOf(listeners); }
    }
}
