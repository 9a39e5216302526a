/*
 * Rescales every cast duration that SpellParameters computes by the caster's haste factor from
 * TreeCombat.
 */
package server.samurai.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellParameters;
import net.spell_engine.internals.casting.SpellCast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.TreeCombat;

@Mixin(SpellParameters.class)
public abstract class TreeCastMixin {
    // Scales cast speed up and cast length down by the caster's haste factor.
    @Inject(method = "getCastTimeDetails", at = @At("RETURN"), cancellable = true, remap = false)
    private static void samurai$focus(LivingEntity caster, Spell spell,
                                      CallbackInfoReturnable<SpellCast.Duration> cir) {
        double factor = TreeCombat.haste(caster);
        // A factor of exactly 1 keeps the original Duration object untouched.
        if (factor == 1) return;
        SpellCast.Duration stock = cir.getReturnValue();
        // Speed is multiplied and length is divided and rounded. With factor 1.25, speed 1.0 and
        // length 40 ticks become 1.25 and 32.
        cir.setReturnValue(new SpellCast.Duration((float) (stock.speed() * factor),
                (int) Math.round(stock.length() / factor)));
    }
}
