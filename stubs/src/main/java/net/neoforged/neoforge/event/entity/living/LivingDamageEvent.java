// Stand-in for NeoForge's damage events around the health change.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    protected final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) { this.entity = entity; this.container = container; }
    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return container.getSource(); }
    public float getNewDamage() { return container.getNewDamage(); }

    /** Before absorption and health: the amount may still change. */
    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) { super(entity, container); }
        public void setNewDamage(float value) { container.setNewDamage(value); }
    }

    /** After the damage is dealt: the amount taken from health and each reduction. */
    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageContainer container) { super(entity, container); }
        public float getReduction(DamageContainer.Reduction type) { return container.getReduction(type); }
    }
}
