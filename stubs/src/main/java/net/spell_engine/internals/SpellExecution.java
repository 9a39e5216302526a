// Stand-in for Spell Engine's spell execution types.
package net.spell_engine.internals;

import net.minecraft.world.phys.Vec3;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

public final class SpellExecution {
    /**
     * What an impact is performed with: channel and distance multiply the damage (1 by default), charge is the
     * cast's charge (1 when fully cast), power is the caster's spell power (null until filled in).
     */
    public record ImpactContext(float channel, float distance, float charge, SpellPower.Result power, Vec3 position,
                                SpellTarget.FocusMode target) {
        public ImpactContext() { this(1F, 1F, 1F, null, null, SpellTarget.FocusMode.DIRECT); }

        public ImpactContext power(SpellPower.Result value) { return new ImpactContext(channel, distance, charge, value, position, target); }
        public ImpactContext position(Vec3 value) { return new ImpactContext(channel, distance, charge, power, value, target); }
        public ImpactContext target(SpellTarget.FocusMode value) { return new ImpactContext(channel, distance, charge, power, position, value); }
        public ImpactContext distance(float value) { return new ImpactContext(channel, value, charge, power, position, target); }

        /** The multiplier the damage is dealt with. */
        public float total() { return channel * distance; }
    }
}
