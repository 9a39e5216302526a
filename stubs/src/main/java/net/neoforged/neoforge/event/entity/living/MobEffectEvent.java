// Stand-in for NeoForge's effect events.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class MobEffectEvent extends Event {
    private final LivingEntity entity;
    private final MobEffectInstance effect;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effect) { this.entity = entity; this.effect = effect; }
    public LivingEntity getEntity() { return entity; }
    public MobEffectInstance getEffectInstance() { return effect; }

    public static class Added extends MobEffectEvent {
        /**
         * The old instance is dropped here; NeoForge's Added keeps it for getOldEffectInstance.
         */
        public Added(LivingEntity entity, MobEffectInstance old, MobEffectInstance effect) { super(entity, effect); }
    }
}
