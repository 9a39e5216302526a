// Stand-in for Minecraft's status effect: category and the tick and attribute hooks.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; }

    public MobEffectCategory getCategory() { return category; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    /** Returns false to remove the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    /**
     * Empty here; Minecraft applies the effect's registered modifiers.
     */
    public void addAttributeModifiers(AttributeMap map, int amplifier) {}
    public void removeAttributeModifiers(AttributeMap map) {}
}
