/*
 * Feeds Combat from two Better Combat server handlers. The animation handler starts a swing before
 * its own code runs. In the attack-request handler, the scheduling call is replaced: the player is
 * read at the point the task would be queued, and the queued attack later runs through
 * Combat.runBasic with that reading.
 */
package server.samurai.mixin;

import net.bettercombat.network.Packets;
import net.bettercombat.network.ServerNetwork;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import server.samurai.Combat;

/**
 * Hooks Better Combat's server handlers: a received swing animation starts the swing in
 * {@code Combat}, and the scheduled basic attack runs with the player state captured when the
 * request arrived.
 */
@Mixin(value = ServerNetwork.class, remap = false)
public abstract class BasicAttackMixin {
  @Inject(method = "handleAttackAnimation", at = @At("HEAD"))
  private static void swing(Packets.AttackAnimation data, MinecraftServer server, ServerPlayer from,
      CallbackInfo info) {
    // Empty names and the stop symbol start no swing.
    if (data.animationName().isEmpty()
        || data.animationName().equals(Packets.AttackAnimation.StopSymbol)) return;
    Combat.beginSwing(from);
  }

  @Redirect(method = "handleAttackRequest",
      at = @At(value = "INVOKE",
          target = "Lnet/minecraft/server/MinecraftServer;executeIfPossible(Ljava/lang/Runnable;)V"))
  private static void scheduleAttack(MinecraftServer server, Runnable attack,
      Packets.C2S_AttackRequest packet, MinecraftServer instance, ServerPlayer from,
      ServerGamePacketListenerImpl handler) {
    // Capturing here, before executeIfPossible, ties the attack to the player's state when the
    // request was handled, not to the state when the task runs.
    var read = Combat.captureBasic(from);
    server.executeIfPossible(() -> Combat.runBasic(read, attack));
  }
}
