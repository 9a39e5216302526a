// Stand-in for Spell Engine's impact execution: damage, heal and status effect actions.
package net.spell_engine.internals.impact;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

public final class SpellImpacts {
    /**
     * Performs each impact on the target: damage = spell power x coefficient x the context's total x (1 + the
     * caster's matching power multipliers); heal = spell power x coefficient; a status effect for its seconds
     * (plus matching effect_duration_add) x 20 at its amplifier. Returns whether any impact was performed.
     */
    public static boolean performImpacts(Level world, LivingEntity caster, Entity target, Entity aoeSource,
                                         Holder<Spell> spell, List<Spell.Impact> impacts, SpellExecution.ImpactContext context) {
        if (impacts == null || world.isClientSide()) return false;
        var modifiers = SpellModifiers.of(caster, spell);
        double power = (context.power() != null ? context.power() : SpellPower.getSpellPower(spell.value().school, caster)).value();
        boolean performed = false;
        for (var impact : impacts) {
            var action = impact.action;
            if (action == null || action.type == null) continue;
            switch (action.type) {
                case "damage" -> {
                    if (action.damage == null || !EntityRelations.actionAllowed(context.target(), SpellTarget.Intent.HARMFUL, caster, target)) continue;
                    double multiplier = 1 + modifiers.stream().mapToDouble(m -> m.power_modifier == null ? 0 : m.power_modifier.power_multiplier).sum();
                    float amount = (float) (power * action.damage.spell_power_coefficient * context.total() * multiplier);
                    // Spell damage lands inside the target's post-hit immunity window, which it leaves as it was.
                    int immunity = target.invulnerableTime;
                    target.invulnerableTime = 0;
                    performed |= target.hurt(damageSource(spell.value().school, caster), amount);
                    target.invulnerableTime = immunity;
                }
                case "heal" -> {
                    if (action.heal == null || !(target instanceof LivingEntity living) || !living.isAlive()) continue;
                    living.setHealth(living.getHealth() + (float) (power * action.heal.spell_power_coefficient));
                    performed = true;
                }
                case "status_effect" -> {
                    if (action.status_effect == null || !(target instanceof LivingEntity living)) continue;
                    var effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(action.status_effect.effect_id));
                    if (effect.isEmpty()) continue;
                    double seconds = action.status_effect.duration + modifiers.stream().mapToDouble(m -> m.effect_duration_add).sum();
                    performed |= living.addEffect(new MobEffectInstance(effect.get(), (int) Math.round(seconds * 20), action.status_effect.amplifier), caster);
                }
                default -> { }
            }
        }
        return performed;
    }

    /** Physical schools hit as the caster's melee attack (armor applies); the others as magic. */
    private static DamageSource damageSource(String school, LivingEntity caster) {
        if (school != null && school.startsWith("physical"))
            return caster instanceof Player player ? caster.damageSources().playerAttack(player) : caster.damageSources().mobAttack(caster);
        return caster.damageSources().magic(caster);
    }
}
