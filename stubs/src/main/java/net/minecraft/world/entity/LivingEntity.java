// Stand-in for Minecraft's living entity: health, absorption, attributes, effects, equipment and the damage pipeline.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health, absorption;
    private boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> applied = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
        // Every registered attribute, so optional mods' attributes exist once the host registers them.
        List<Holder<Attribute>> all = new ArrayList<>(BuiltInRegistries.ATTRIBUTE.holders());
        attributes = new AttributeMap(all);
        health = getMaxHealth();
    }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float value) { absorption = Math.max(0, Math.min((float) getAttributeValue(Attributes.MAX_ABSORPTION), value)); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    @Override public boolean isAlive() { return super.isAlive() && !dead && health > 0; }

    // Effects.
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** An effect given with no source. */
    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds or replaces an effect given by the source (null when none), applies its attribute hook and posts the
     *  added event. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // Replaces the old instance whole, or refuses one with a lower amplifier; the game merges
        // the two through MobEffectInstance.update and first checks whether the effect may apply.
        var old = effects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null) old.getEffect().value().removeAttributeModifiers(attributes);
        effects.put(effect.getEffect(), effect);
        effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // Posts no removal event here; NeoForge posts a cancellable MobEffectEvent.Remove first.
        var removed = effects.remove(effect);
        if (removed == null) return false;
        removed.getEffect().value().removeAttributeModifiers(attributes);
        return true;
    }

    // Equipment.
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    /** Swaps attribute modifiers of equipment that changed since the last check, as the game does each tick. */
    public void detectEquipmentUpdates() {
        for (var slot : EquipmentSlot.values()) {
            var before = applied.getOrDefault(slot, ItemStack.EMPTY);
            var now = getItemBySlot(slot);
            // Compares by identity, so an equal copy still swaps modifiers; the game compares with
            // ItemStack.matches and posts an equipment change event.
            if (before == now) continue;
            for (var entry : before.getAttributeModifiers().modifiers()) {
                var instance = attributes.getInstance(entry.attribute());
                if (instance != null && entry.slot().test(slot)) instance.removeModifier(entry.modifier().id());
            }
            for (var entry : now.getAttributeModifiers().modifiers()) {
                var instance = attributes.getInstance(entry.attribute());
                if (instance != null && entry.slot().test(slot)) {
                    instance.removeModifier(entry.modifier().id());
                    instance.addTransientModifier(entry.modifier());
                }
            }
            applied.put(slot, now);
        }
    }

    public boolean hasLineOfSight(Entity other) {
        // There is no range limit here; the game also returns false when the eyes are more than
        // 128 blocks apart.
        if (other.level() != level) return false;
        return level.clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).miss();
    }

    @Override
    public void tick() {
        super.tick();
        detectEquipmentUpdates();
        // An effect that runs out is dropped without the expiry event NeoForge posts.
        for (var effect : List.copyOf(effects.values())) if (effects.get(effect.getEffect()) == effect && !effect.tick(this)) removeEffect(effect.getEffect());
    }

    /**
     * The damage pipeline: incoming event, invulnerability ticks, armor, pre event, absorption,
     * health, post event, death.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level.isClientSide || !isAlive()) return false;
        var container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        // Refuses all damage while invulnerable; the game still deals the part above the last hit
        // taken.
        if (invulnerableTime > 10 && !bypass) return false;
        invulnerableTime = 20;
        float damage = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float after = getDamageAfterArmorAbsorb(source, damage);
            container.setReduction(DamageContainer.Reduction.ARMOR, damage - after);
            damage = after;
        }
        // No magic absorption step follows armor here, so resistance and protection do not cut
        // damage as they do in the game.
        container.setNewDamage(damage);
        damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container)).getNewDamage();
        float soaked = Math.min(absorption, Math.max(0, damage));
        absorption -= soaked;
        container.setReduction(DamageContainer.Reduction.ABSORPTION, soaked);
        damage -= soaked;
        container.setNewDamage(damage);
        if (damage > 0) health = Math.max(0, health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (health <= 0 && !dead) die(source);
        return true;
    }

    /** Vanilla armor formula: toughness softens the cut; armor counts at most 20 points, at least 20%. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float softened = 2 + toughness / 4;
        float points = Math.max(armor * 0.2F, Math.min(20, armor - damage / softened));
        return damage * (1 - points / 25);
    }

    public void die(DamageSource source) {
        // Only marks the entity dead; the game also drops loot and credits the killer.
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }

    /** Respawns in place: full health, no effects. */
    public void revive() {
        dead = false;
        for (var effect : List.copyOf(effects.keySet())) removeEffect(effect);
        health = getMaxHealth();
        absorption = 0;
    }
}
