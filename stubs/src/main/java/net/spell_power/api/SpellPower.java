// Stand-in for Spell Power's spell power query.
package net.spell_power.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class SpellPower {
    /** A caster's spell power in one school. */
    public record Result(double value) {}

    /** Physical melee power is the caster's attack damage; this stand-in has no attribute for other schools. */
    public static Result getSpellPower(String school, LivingEntity caster) {
        return new Result("physical_melee".equals(school) ? caster.getAttributeValue(Attributes.ATTACK_DAMAGE) : 0);
    }
}
