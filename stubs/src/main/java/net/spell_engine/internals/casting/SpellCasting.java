// Stand-in for Spell Engine's server cast path, as the cast key starts a cast and its release delivers it:
// availability, the PRE attempt listeners, cooldown, POST, cast time, delivery, the cooldown and the cast event;
// and the passive spells a melee hit triggers.
package net.spell_engine.internals.casting;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.event.SpellHandlers;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.impact.SpellImpacts;
import net.spell_power.api.SpellPower;

public final class SpellCasting {
    public enum Result {
        /** The spell is not among the player's active spells. */
        UNAVAILABLE,
        /** A PRE attempt listener refused it. */
        REFUSED,
        COOLING_DOWN,
        /** The cast started and is delivered when its length has passed (see {@link #tick}). */
        STARTED,
        DELIVERED,
        /** The delivery did not happen (the custom delivery returned false). */
        NOT_DELIVERED
    }

    /** Starts the player's cast of the spell; an instant spell is delivered at once. */
    public static Result cast(ServerPlayer player, ResourceLocation spellId) {
        var spell = active(player, spellId);
        if (spell == null) return Result.UNAVAILABLE;
        var args = new SpellEvents.AttemptArgs(player, spell);
        for (var listener : SpellEvents.CASTING_ATTEMPT.PRE.listeners())
            if (listener.onAttempt(args) != null) return Result.REFUSED;
        if (((SpellCaster.Player) player).getCooldownManager().isCoolingDown(spell)) return Result.COOLING_DOWN;
        // The attempt went through: POST listeners hear of it before the cast starts.
        for (var listener : SpellEvents.CASTING_ATTEMPT.POST.listeners()) listener.onAttempt(args);
        var duration = SpellParameters.getCastTimeDetails(player, spell.value());
        if (duration.length() <= 0) {
            ((SpellCaster.Player) player).setSpellCastProcess(null);
            return deliver(player, spell);
        }
        ((SpellCaster.Player) player).setSpellCastProcess(new SpellCast.Process(spell, duration.length(), player.level().getGameTime()));
        return Result.STARTED;
    }

    /** Advances the player's running cast: released once its length has passed, dropped when the spell is no
     *  longer among the player's active spells. Returns the delivery result on release, else null. */
    public static Result tick(ServerPlayer player) {
        var process = ((SpellCaster.Player) player).getSpellCastProcess();
        if (process == null) return null;
        var spell = active(player, process.id());
        if (!player.isAlive() || spell == null) {
            ((SpellCaster.Player) player).setSpellCastProcess(null);
            return null;
        }
        if (process.spellCastTicksSoFar(player.level().getGameTime()) < process.length()) return null;
        ((SpellCaster.Player) player).setSpellCastProcess(null);
        return deliver(player, spell);
    }

    /** The player's melee attack hit a living target: each passive spell the player holds that a melee hit
     *  triggers, and that is not cooling down, performs its impacts on its trigger's target, then cools down. */
    public static void onMeleeImpact(ServerPlayer player, LivingEntity target) {
        for (var spell : SpellContainerSource.passiveSpellsOf(player)) {
            if (spell.value().passive == null || ((SpellCaster.Player) player).getCooldownManager().isCoolingDown(spell)) continue;
            for (var trigger : spell.value().passive.triggers) {
                if (!"MELEE_IMPACT".equals(trigger.type)) continue;
                Entity on = "CASTER".equals(trigger.target) ? player : target;
                var context = new SpellExecution.ImpactContext()
                        .power(SpellPower.getSpellPower(spell.value().school, player)).position(on.position());
                if (SpellImpacts.performImpacts(player.level(), player, on, on, spell, spell.value().impacts, context)) startCooldown(player, spell);
                break;
            }
        }
    }

    private static Holder<Spell> active(ServerPlayer player, ResourceLocation spellId) {
        return SpellContainerSource.activeSpellsOf(player).stream().filter(holder -> holder.is(spellId)).findFirst().orElse(null);
    }

    /** The custom delivery registered for the spell, else the spell's impacts on its targets (the caster). */
    private static Result deliver(ServerPlayer player, Holder<Spell> spell) {
        var id = spell.unwrapKey().orElseThrow().location();
        // Targets are always the caster here, while Spell Engine picks targets from the spell's
        // own target settings.
        List<Entity> targets = List.of(player);
        var context = new SpellExecution.ImpactContext()
                .power(SpellPower.getSpellPower(spell.value().school, player)).position(player.position());
        var custom = SpellHandlers.customDelivery(id);
        boolean delivered;
        if (custom != null) {
            delivered = custom.onSpellDelivery(player.level(), spell, player, targets, context, null);
        } else {
            delivered = false;
            for (var target : targets)
                delivered |= SpellImpacts.performImpacts(player.level(), player, target, target, spell, spell.value().impacts, context);
        }
        if (!delivered) return Result.NOT_DELIVERED;
        startCooldown(player, spell);
        var castArgs = new SpellEvents.CastArgs(player, spell);
        for (var listener : SpellEvents.SPELL_CAST.listeners()) listener.onSpellCast(castArgs);
        return Result.DELIVERED;
    }

    /** The spell's cooldown from its cost, less the player's matching deductions. */
    private static void startCooldown(ServerPlayer player, Holder<Spell> spell) {
        var cost = spell.value().cost;
        if (cost == null || cost.cooldown == null) return;
        double seconds = cost.cooldown.duration - SpellModifiers.of(player, spell).stream().mapToDouble(m -> m.cooldown_duration_deduct).sum();
        if (seconds > 0) ((SpellCaster.Player) player).getCooldownManager().set(spell, (int) Math.round(seconds * 20));
    }
}
