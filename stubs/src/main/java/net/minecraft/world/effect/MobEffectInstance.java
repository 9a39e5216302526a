// Stand-in for Minecraft's active effect: remaining ticks and amplifier of one effect.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Has no update method or hidden effect, so an instance is never merged with a newer one as in the
 * game.
 */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean is(Holder<MobEffect> other) { return effect.equals(other) || other.equals(effect); }

    /** One tick of the effect on its bearer; false once it has run out or its hook ended it. */
    public boolean tick(net.minecraft.world.entity.LivingEntity entity) {
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) return false;
        if (isInfiniteDuration()) return true;
        return --duration > 0;
    }
    @Override public String toString() { return effect.unwrapKey().map(k -> k.location().toString()).orElse("?") + " x" + (amplifier + 1) + ", " + duration; }
}
