package server.samurai.mixin;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import server.samurai.TreeCombat;

@Mixin(LivingEntity.class)
public abstract class TreeIncomingEffectMixin {
    // Every effect added to a living entity passes through the tree first: shinto_peace shortens harmful ones and
    // bushido_reckless shortens Bushido. The one-argument addEffect calls this one with no source.
    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), argsOnly = true)
    private MobEffectInstance samurai$incoming(MobEffectInstance effect) {
        // Whatever TreeCombat returns replaces the argument, so that instance is the effect
        // actually applied.
        return TreeCombat.incomingEffect((LivingEntity) (Object) this, effect);
    }
}
