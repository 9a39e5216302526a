/*
 * Lets tenko_pierce skip part of a target's armor: the armor read inside getDamageAfterArmorAbsorb
 * is redirected, and while TreeCombat.piercing() is true it returns a reduced value.
 */
package server.samurai.mixin;

import net.minecraft.world.entity.LivingEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import server.samurai.TreeCombat;
import server.samurai.TreeData;

@Mixin(LivingEntity.class)
public abstract class TreePiercingMixin {
    // A Tenko hit with tenko_pierce ignores tenko_armor_ignore of the target's armor in the armor step.
    @Redirect(method = "getDamageAfterArmorAbsorb", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;getArmorValue()I"))
    private int samurai$pierce(LivingEntity entity) {
        int armor = entity.getArmorValue();
        // Rounded, not truncated: armor 7 with tenko_armor_ignore 0.3 gives round(4.9) = 5.
        return TreeCombat.piercing() ? (int) Math.round(armor * (1 - TreeData.value("tenko_armor_ignore"))) : armor;
    }
}
