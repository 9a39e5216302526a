/*
 * Applies the samurai skill-tree passives on the server, each passive being owned when the player
 * carries a matching tree_ passive spell, with all tuning numbers read from TreeData. Combat and
 * casting code call in through the multiplier getters and through basic, beforeCast, afterCast,
 * roll and incomingEffect, while register hooks the damage, death, tick, logout and spell-cast
 * events. tick rebuilds the tree attribute modifiers and strips tree effects whose passive is
 * gone; it runs every server tick and again after each hit a player takes. Per-player state sits
 * in UUID-keyed maps that clear drops on death or logout, and cooldown expiries are kept in
 * persistent player data.
 */
package server.samurai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCaster;
import net.spell_engine.internals.container.SpellContainerSource;

import server.samurai.mixin.TreeEffectAccessor;

public final class TreeCombat {
    /**
     * A passive is owned when the player's passive spell list holds the id tree_<name>; entities
     * that are not players never own one, so every getter below falls back to its neutral value
     * for them.
     */
    public static boolean has(LivingEntity entity, String name) { return entity instanceof Player player && SpellContainerSource.passiveSpellsOf(player).stream().anyMatch(holder -> holder.is(Samurai.id("tree_" + name))); }
    public static double noto(LivingEntity entity) { return CombatData.values.notoMultiplier() + (has(entity, "noto_mastery") ? TreeData.value("noto_bonus") : 0); }
    /**
     * Only applies while the NOTO effect is active, and otherwise returns the neutral multiplier
     * 1.
     */
    public static double haste(LivingEntity entity) { return entity.hasEffect(Samurai.NOTO) && has(entity, "noto_focus") ? 1 + TreeData.value("noto_haste") : 1; }
    public static double bushidoPower(LivingEntity entity) { return has(entity, "bushido_mastery") ? 1 + TreeData.value("bushido_bonus") : 1; }
    /**
     * Returns 0 unless the stack is melee, Bushido is active and the passive is owned, so callers
     * can add the result unconditionally.
     */
    public static double reach(Player player, ItemStack stack) { return CombatCompat.melee(stack) && player.hasEffect(Samurai.BUSHIDO) && has(player, "bushido_presence") ? TreeData.value("bushido_reach") : 0; }
    public static double moon(LivingEntity entity) { return has(entity, "moon_great") ? 1 + TreeData.value("moon_range") : 1; }
    public static boolean piercing() {
        // True only inside an active Combat attack that came from a tenko cast by a player owning
        // tenko_pierce.
        Combat.Attack attack = Combat.context();
        return attack != null && attack.call != null && attack.call.spell().is(Samurai.id("tenko")) && has(attack.player, "tenko_pierce");
    }
    /**
     * Converts a config value in seconds to ticks at 20 per second, never below 1; for example 2.5
     * becomes 50, and a missing key (value 0) becomes 1.
     */
    static int ticks(String key) { return Math.max(1, (int) Math.round(TreeData.value(key) * 20)); }
    static final Map<UUID, Integer> swings = new HashMap<>(), kills = new HashMap<>();
    static final Map<UUID, Boolean> below = new HashMap<>();
    static final Map<UUID, Float> shields = new HashMap<>();
    /**
     * Checks and starts a cooldown in one call: it returns false while the stored expiry game time
     * is still ahead; otherwise it stores now plus the configured ticks and returns true. Expiries
     * live under PlayerPersisted, so they persist with the player's data.
     */
    public static boolean cooldown(ServerPlayer player, String key, String configKey) {
        long now = player.serverLevel().getGameTime(); var root = player.getPersistentData().getCompound("PlayerPersisted"); var times = root.getCompound("samurai_tree_cooldowns");
        if (now < times.getLong(key)) return false;
        // The nested compounds are put back explicitly, so a tag that was absent and created empty
        // by getCompound is actually stored.
        times.putLong(key, now + ticks(configKey)); root.put("samurai_tree_cooldowns", times); player.getPersistentData().put("PlayerPersisted", root); return true;
    }
    /**
     * Returns the damage multiplier for a basic attack. For example, with third_attack_count 3,
     * swing one counts 1, swing two reaches 2 and arms the Heated Blade effect, and swing three
     * consumes that effect and gets 1 plus third_attack_bonus.
     */
    public static double basic(ServerPlayer player) {
        if (!has(player, "heated_blade")) { TreeCombat.swings.remove(player.getUUID()); player.removeEffect(Samurai.TREE_HEATED_BLADE); return 1; }
        // An armed effect is spent on this swing and the counter restarts, so the bonus goes to
        // one attack only.
        if (player.hasEffect(Samurai.TREE_HEATED_BLADE)) { player.removeEffect(Samurai.TREE_HEATED_BLADE); TreeCombat.swings.remove(player.getUUID()); return 1 + TreeData.value("third_attack_bonus"); }
        int count = TreeCombat.swings.merge(player.getUUID(), 1, Integer::sum), needed = Math.max(1, (int) TreeData.value("third_attack_count"));
        // With a count of 1, every swing gets the bonus and no effect is armed.
        if (needed == 1) { TreeCombat.swings.remove(player.getUUID()); return 1 + TreeData.value("third_attack_bonus"); }
        // The effect is armed one swing early so that the swing reaching the count is the one that
        // gets the bonus; if the effect runs out first, the bonus is lost and counting starts
        // again.
        if (count >= needed - 1) {
            TreeCombat.swings.remove(player.getUUID()); player.addEffect(new MobEffectInstance(Samurai.TREE_HEATED_BLADE, ticks("heated_blade_duration"), 0, false, false, true));
            player.serverLevel().sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(), 8, .25, .2, .25, .01); player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, .3F, 1.5F);
        }
        return 1;
    }
    public static void beforeCast(ServerPlayer player, String spell) {
        // Starting an issen clears any kill recorded by an earlier cast, so only a kill made
        // during this cast can trigger the refund in finishIssen.
        if (spell.equals("issen")) { TreeCombat.kills.remove(player.getUUID()); if (has(player, "issen_light")) player.addEffect(new MobEffectInstance(Samurai.TREE_LIGHT, ticks("issen_invulnerability"), 0, false, false, true)); }
        // Discipline can fire from any of these four spells, but it shares one cooldown slot
        // across them.
        if (List.of("issen", "tenko", "full_moon", "parry_counter").contains(spell) && has(player, "discipline") && cooldown(player, "discipline", "discipline_cooldown")) player.addEffect(new MobEffectInstance(Samurai.TREE_DISCIPLINE, ticks("discipline_duration"), 0, false, false, true));
    }
    public static void afterCast(ServerPlayer player, String spell) {
        if (!spell.equals("shinto_mekkyaku") || !player.hasEffect(Samurai.SHINTO)) return;
        // Any earlier shield is cleared first so amounts don't stack. The shield adds maxHealth
        // times shinto_absorption to both the absorption cap and current absorption (for example
        // 20 times 0.25 gives 5). Its amount is recorded for later removal, and Wind is matched to
        // the remaining Shinto duration.
        if (has(player, "shinto_wind")) { clearShield(player); float amount = (float) (player.getMaxHealth() * TreeData.value("shinto_absorption")); Samurai.Bushido.put(player.getAttributes(), Attributes.MAX_ABSORPTION, "tree_absorption", amount, AttributeModifier.Operation.ADD_VALUE); player.setAbsorptionAmount(player.getAbsorptionAmount() + amount); shields.put(player.getUUID(), amount); player.addEffect(new MobEffectInstance(Samurai.TREE_WIND, player.getEffect(Samurai.SHINTO).getDuration(), 0, false, false, true)); }
        // The loop runs over a snapshot of the active effects, because shorten changes the effects
        // while they are being visited.
        if (has(player, "shinto_peace")) for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) shorten(player, effect);
    }
    /**
     * Multiplies the remaining duration by 1 minus shinto_debuff_reduction, rounded up, never
     * below 1; for example 200 ticks with 0.25 becomes 150. Infinite and non-harmful effects are
     * left alone.
     */
    public static void shorten(LivingEntity entity, MobEffectInstance effect) {
        if (entity.level().isClientSide || !entity.hasEffect(Samurai.SHINTO) || !has(entity, "shinto_peace") || effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL || effect.isInfiniteDuration()) return;
        ((TreeEffectAccessor) effect).samurai$duration(Math.max(1, (int) Math.ceil(effect.getDuration() * (1 - TreeData.value("shinto_debuff_reduction")))));
    }
    /**
     * Works on a copy, so the caller's instance is never changed. The reckless branch returns
     * early and scales Bushido by reckless_duration, which TreeData keeps at or below 1; for
     * example 400 ticks at 0.5 becomes 200.
     */
    public static MobEffectInstance incomingEffect(LivingEntity entity, MobEffectInstance effect) {
        if (entity.level().isClientSide) return effect;
        if (effect.is(Samurai.BUSHIDO) && has(entity, "bushido_reckless") && !effect.isInfiniteDuration()) { var copy = new MobEffectInstance(effect); ((TreeEffectAccessor) copy).samurai$duration(Math.max(1, (int) Math.round(copy.getDuration() * TreeData.value("reckless_duration")))); return copy; }
        if (effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL || !entity.hasEffect(Samurai.SHINTO) || !has(entity, "shinto_peace")) return effect;
        var copy = new MobEffectInstance(effect); shorten(entity, copy); return copy;
    }
    /**
     * Takes back only the recorded shield amount, not below 0, so absorption from other sources
     * stays. It then removes the cap modifier and the Wind effect.
     */
    static void clearShield(ServerPlayer player) {
        Float amount = shields.remove(player.getUUID()); if (amount != null) player.setAbsorptionAmount(Math.max(0, player.getAbsorptionAmount() - amount));
        var maximum = player.getAttribute(Attributes.MAX_ABSORPTION); if (maximum != null) maximum.removeModifier(Samurai.id("tree_absorption")); player.removeEffect(Samurai.TREE_WIND);
    }
    public static void roll(ServerPlayer player) {
        // The flat reduction is applied through reduce, which does nothing to a spell that is not
        // on cooldown.
        if (has(player, "retreat")) for (String spell : List.of("noto", "tenko")) reduce(player, spell, ticks("roll_cooldown_reduction"), 0);
        if (has(player, "flow") && cooldown(player, "flow", "roll_buff_cooldown")) player.addEffect(new MobEffectInstance(Samurai.TREE_FLOW, ticks("roll_buff_duration"), 0, false, false, true));
    }
    /**
     * Sets the cooldown to round(duration times (1 minus fraction)) minus flatTicks, never below
     * 0; for example 200 with fraction 0.5 and 10 flat ticks becomes 90. It throws if the spell id
     * is not registered.
     */
    public static void reduce(ServerPlayer player, String spell, int flatTicks, double fraction) {
        var holder = SpellRegistry.from(player.level()).getHolder(Samurai.id(spell)).orElseThrow(); var cooldowns = ((SpellCaster.Player) player).getCooldownManager(); int duration = cooldowns.getCooldownDuration(holder);
        if (duration > 0) cooldowns.set(holder, Math.max(0, (int) Math.round(duration * (1 - fraction)) - flatTicks));
    }
    /**
     * Refunds part of issen's cooldown only if the death listener recorded a kill during this
     * cast, and removing the entry makes the refund happen once.
     */
    public static void finishIssen(ServerPlayer player) { if (kills.remove(player.getUUID()) != null) reduce(player, "issen", 0, TreeData.value("issen_refund")); }
    /**
     * Tree modifiers multiply the attribute total, and tick passes 0 for any buff that is not
     * active.
     */
    static void put(LivingEntity entity, Holder<Attribute> attribute, String id, double amount) { Samurai.Bushido.put(entity.getAttributes(), attribute, id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL); }
    public static void tick(ServerPlayer player) {
        // Tree effects are removed as soon as their passive is lost; Sunrise is also removed when
        // the critical-hit compat is unavailable.
        if (!has(player, "discipline")) player.removeEffect(Samurai.TREE_DISCIPLINE); if (!has(player, "flow")) player.removeEffect(Samurai.TREE_FLOW); if (!CriticalCompat.available() || !has(player, "sunrise")) player.removeEffect(Samurai.TREE_SUNRISE); if (!has(player, "issen_light")) player.removeEffect(Samurai.TREE_LIGHT);
        // Each buff needs both its effect and its passive, so an effect granted while the passive
        // was owned gives nothing once the passive is gone.
        boolean discipline = player.hasEffect(Samurai.TREE_DISCIPLINE) && has(player, "discipline"), flow = player.hasEffect(Samurai.TREE_FLOW) && has(player, "flow"), sunrise = player.hasEffect(Samurai.TREE_SUNRISE) && has(player, "sunrise");
        put(player, Attributes.MOVEMENT_SPEED, "tree_discipline", discipline ? TreeData.value("discipline_speed") : 0); put(player, Attributes.ATTACK_DAMAGE, "tree_flow_damage", flow ? TreeData.value("roll_damage") : 0); put(player, Attributes.ATTACK_SPEED, "tree_flow_speed", flow ? TreeData.value("roll_speed") : 0); put(player, Attributes.ATTACK_SPEED, "tree_reckless", player.hasEffect(Samurai.BUSHIDO) && has(player, "bushido_reckless") ? TreeData.value("reckless_speed") : 0);
        // While Bushido is active, the crit points are left to CombatData.bushido; otherwise the
        // Sunrise crit points are set, or reset to 0 when Sunrise is off.
        if (player.hasEffect(Samurai.BUSHIDO)) CombatData.bushido(player); else { CombatData.points(player.getAttributes(), "chance", "crit_chance", sunrise ? TreeData.value("sunrise_crit_chance") : 0); CombatData.points(player.getAttributes(), "damage", "crit_damage", sunrise ? TreeData.value("sunrise_crit_damage") : 0); }
        // The shield ends with Shinto or with the wind passive, even if some of it is still left.
        if (shields.containsKey(player.getUUID()) && (!player.hasEffect(Samurai.SHINTO) || !has(player, "shinto_wind"))) clearShield(player); if (!has(player, "heated_blade")) { swings.remove(player.getUUID()); player.removeEffect(Samurai.TREE_HEATED_BLADE); }
        // Sunrise fires on the edge of falling below the threshold. With sunrise_health 0.3 and 20
        // max health, going from 7 to 5 triggers it once, and staying below does not trigger it
        // again. A player seen for the first time defaults to the current state, so it doesn't
        // trigger on that tick.
        boolean current = player.getHealth() < player.getMaxHealth() * TreeData.value("sunrise_health"), was = below.getOrDefault(player.getUUID(), current);
        if (current && !was && player.isAlive() && CriticalCompat.available() && has(player, "sunrise") && cooldown(player, "sunrise", "sunrise_cooldown")) player.addEffect(new MobEffectInstance(Samurai.TREE_SUNRISE, ticks("sunrise_duration"), 0, false, false, true));
        below.put(player.getUUID(), current);
    }
    /**
     * Invulnerability-bypassing damage skips every tree effect. Otherwise the reductions multiply:
     * discipline 0.2 and noto 0.1 give 0.8 × 0.9 = 0.72, and reckless 0.25 then raises that to
     * 0.9.
     */
    static void incoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        if (player.hasEffect(Samurai.TREE_LIGHT) && has(player, "issen_light")) { event.setCanceled(true); return; }
        double multiplier = 1; if (player.hasEffect(Samurai.TREE_DISCIPLINE) && has(player, "discipline")) multiplier *= 1 - TreeData.value("discipline_reduction"); if (player.hasEffect(Samurai.NOTO) && has(player, "noto_still")) multiplier *= 1 - TreeData.value("noto_reduction"); if (player.hasEffect(Samurai.BUSHIDO) && has(player, "bushido_reckless")) multiplier *= 1 + TreeData.value("reckless_damage_taken"); event.setAmount((float) (event.getAmount() * multiplier));
    }
    /**
     * Drops the per-player state and the shield; cooldown expiries in persistent data are not
     * touched.
     */
    static void clear(ServerPlayer player) { swings.remove(player.getUUID()); kills.remove(player.getUUID()); below.remove(player.getUUID()); player.removeEffect(Samurai.TREE_HEATED_BLADE); clearShield(player); }
    public static void register() {
        // HIGH priority lets the cancel and the scaling take place before listeners that run at
        // normal priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, TreeCombat::incoming);
        // A kill counts for the issen chain only when the killer is the casting player, the
        // context comes from an issen, and the victim is someone else.
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> { var attack = Combat.context(); if (attack != null && attack.call != null && event.getSource().getEntity() == attack.player && attack.call.spell().is(Samurai.id("issen")) && has(attack.player, "issen_chain") && event.getEntity() != attack.player) TreeCombat.kills.put(attack.player.getUUID(), 1); if (event.getEntity() instanceof ServerPlayer player) clear(player); });
        // The tracked shield is reduced by what absorption soaked and clamped to the player's
        // current absorption. tick then runs right away, so Sunrise can react to this hit.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post event) -> { if (event.getEntity() instanceof ServerPlayer player) { var uuid = player.getUUID(); if (shields.containsKey(uuid)) shields.computeIfPresent(uuid, (id, amount) -> Math.max(0, Math.min(player.getAbsorptionAmount(), amount - event.getReduction(DamageContainer.Reduction.ABSORPTION)))); tick(player); } });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> event.getServer().getPlayerList().getPlayers().forEach(TreeCombat::tick));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> { if (event.getEntity() instanceof ServerPlayer player) clear(player); });
        SpellEvents.SPELL_CAST.register((args) -> { if (args.caster() instanceof ServerPlayer player && args.spell().is(Samurai.id("issen"))) finishIssen(player); });
        // The roll hooks are registered only when the combat_roll mod is loaded.
        if (ModList.get().isLoaded("combat_roll")) TreeRoll.register();
    }
}
