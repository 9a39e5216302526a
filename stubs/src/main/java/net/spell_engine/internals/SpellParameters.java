// Stand-in for Spell Engine's spell parameters: the cast time of a spell for a caster.
package net.spell_engine.internals;

import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.casting.SpellCast;

public class SpellParameters {
    /** Speed 1 and the spell's cast duration in ticks (0 for an instant spell). */
    public static SpellCast.Duration getCastTimeDetails(LivingEntity caster, Spell spell) {
        // Speed is fixed at 1 here, while Spell Engine scales the cast time with the caster's
        // spell haste.
        float speed = 1F;
        float seconds = spell.active == null || spell.active.cast == null ? 0 : spell.active.cast.duration;
        return new SpellCast.Duration(speed, Math.round(seconds * 20F / speed));
    }
}
