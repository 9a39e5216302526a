/*
 * Routes vanilla melee attacks by server players through this mod's Combat basic-swing path. It
 * also adds TreeCombat's reach bonus to the player's entity interaction range. The attack wrapper
 * either calls the original attack directly, or begins a swing and runs the original inside
 * Combat.runBasic with a captured basic context.
 */
package server.samurai.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.Combat;
import server.samurai.CombatCompat;
import server.samurai.TreeCombat;

@Mixin(Player.class)
public abstract class VanillaAttackMixin {
    // Melee attacks by server players outside an active combat context run as a basic swing.
    @WrapMethod(method = "attack")
    private void samurai$attack(Entity target, Operation<Void> original) {
        // Players that are not ServerPlayer, such as client-side ones, always take the unmodified
        // path.
        if (!((Object) this instanceof ServerPlayer player)) {
            original.call(target);
            return;
        }
        // A non-null Combat.context() means an attack is already running inside a combat context.
        // In that case, and for non-melee items or when attacking is disabled, the plain attack
        // runs.
        boolean owned = CombatCompat.melee(player.getMainHandItem()) && Combat.context() == null && !CombatCompat.attackDisabled(player);
        if (!owned) {
            original.call(target);
            return;
        }
        // beginSwing runs before captureBasic, and the original attack is passed as the callback
        // so it executes inside the basic context.
        Combat.beginSwing(player);
        Combat.runBasic(Combat.captureBasic(player), () -> original.call(target));
    }

    @Inject(method = "entityInteractionRange", at = @At("RETURN"), cancellable = true)
    private void samurai$reach(CallbackInfoReturnable<Double> cir) {
        Player player = (Player) (Object) this;
        // Unlike the attack wrapper, this applies on both sides and for any held item, and
        // TreeCombat.reach decides the size of the bonus.
        cir.setReturnValue(cir.getReturnValue() + TreeCombat.reach(player, player.getMainHandItem()));
    }
}
