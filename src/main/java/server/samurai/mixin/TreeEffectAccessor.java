/*
 * Adds a setter for MobEffectInstance's private duration field, letting callers change an effect's
 * remaining ticks in place.
 */
package server.samurai.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MobEffectInstance.class)
public interface TreeEffectAccessor {
    @Accessor("duration") void samurai$duration(int ticks);
}
