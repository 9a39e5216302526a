/*
 * Adds TreeCombat's reach bonus to the results of three attack range calculations in
 * PlayerAttackHelper, after each one returns.
 */
package server.samurai.mixin;

import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.TreeCombat;

@Mixin(PlayerAttackHelper.class)
public abstract class TreeReachMixin {
    // Adds the skill tree reach bonus onto the attack range results.
    @Inject(method = {"getStaticRange", "getRangeForItem"}, at = @At("RETURN"), cancellable = true, remap = false)
    private static void samurai$range(Player player, ItemStack stack, CallbackInfoReturnable<Double> cir) {
        // The bonus is computed for the stack passed in, so a range query about an item other than
        // the held one gets that item's bonus.
        cir.setReturnValue(cir.getReturnValue() + TreeCombat.reach(player, stack));
    }

    @Inject(method = "getRangeWithWeapon", at = @At("RETURN"), cancellable = true, remap = false)
    private static void samurai$weapon(Player player, double base, CallbackInfoReturnable<Double> cir) {
        // getRangeWithWeapon gets no stack, so the bonus comes from the main-hand item. Only the
        // returned value is adjusted, and the base argument is not used here.
        cir.setReturnValue(cir.getReturnValue() + TreeCombat.reach(player, player.getMainHandItem()));
    }
}
