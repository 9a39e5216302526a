/*
 * Runs after Better Combat picks the current attack. The result and the player go to
 * BushidoAttacks.visualAttack, and whatever it returns, including the unchanged input, becomes the
 * result; comboCount is not used here.
 */
package server.samurai.mixin;

import net.bettercombat.api.AttackHand;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.BushidoAttacks;

/**
 * Lets {@link BushidoAttacks} replace the attack Better Combat resolves for the player.
 */
@Mixin(value = PlayerAttackHelper.class, remap = false)
public abstract class BushidoAttackMixin {
  @Inject(method = "getCurrentAttack", at = @At("RETURN"), cancellable = true)
  private static void samurai$bushidoVisual(Player player, int comboCount,
      CallbackInfoReturnable<AttackHand> info) {
    info.setReturnValue(BushidoAttacks.visualAttack(player, info.getReturnValue()));
  }
}
