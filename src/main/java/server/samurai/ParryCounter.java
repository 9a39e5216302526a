/*
 * Runs a delayed counter-strike after a parry. begin collects living targets inside the player's
 * reach and parry cone, then the callback passed to Combat.attack stores a Pending entry under the
 * player's UUID. Each server tick re-checks every pending entry and drops it if the player, level,
 * held stack or katana no longer match. It plays the swing one tick after the start, and at
 * HIT_DELAY ticks it removes the entry and hits each stored target that still qualifies. Dimension
 * change, respawn, death and cancel all drop the entry.
 */
package server.samurai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.SpellExecution;
import net.spell_power.api.SpellPower;

public final class ParryCounter {
    /**
     * Ticks between begin and the hit; with 2, the swing cue fires at started + 1 and the hit
     * lands at started + 2.
     */
    public static final int HIT_DELAY = 2;

    /**
     * Snapshot of everything the later hit needs. Targets are kept as UUIDs, so each entity is
     * looked up again in the stored level at hit time.
     */
    record Pending(
            ServerPlayer player,
            ServerLevel level,
            ItemStack weapon,
            long started,
            double range,
            double angle,
            double damage,
            Combat.Attack context,
            List<UUID> targets
    ) {
    }

    /**
     * At most one pending counter per player: put replaces any earlier entry, and begin cancels
     * first.
     */
    private static final Map<UUID, Pending> pending = new HashMap<>();

    public static void cancel(ServerPlayer player) {
        pending.remove(player.getUUID());
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                cancel(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                cancel(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                cancel(player);
            }
        });
        NeoForge.EVENT_BUS.addListener(
                (ServerTickEvent.Post post) -> {
                    // Iterates a copy because cancel and remove change the map inside this loop;
                    // walking the live HashMap would throw ConcurrentModificationException.
                    for (var pending : List.copyOf(ParryCounter.pending.values())) {
                        var player = pending.player;
                        var time = pending.level.getGameTime();
                        // Uses identity checks: the player object must still be the one in the
                        // player list, and the main-hand ItemStack must be the same instance, so
                        // swapping in an identical stack still cancels.
                        if (post.getServer().getPlayerList().getPlayer(player.getUUID()) != player
                                || !player.isAlive()
                                || player.isSpectator()
                                || player.serverLevel() != pending.level
                                || player.getMainHandItem() != pending.weapon
                                || !(pending.weapon.getItem() instanceof Samurai.Katana)
                                || CombatCompat.attackDisabled(player)) {
                            cancel(player);
                            continue;
                        }
                        // Uses an equality test, so the swing plays only on exactly the tick after
                        // the start.
                        if (time == pending.started + 1) {
                            ParryEffects.swing(player);
                        }
                        if (time < pending.started + HIT_DELAY) {
                            continue;
                        }

                        // Removed before hitting so the counter resolves once, even if the hit
                        // itself triggers a cancel.
                        ParryCounter.pending.remove(player.getUUID());
                        Combat.runBasic(pending.context, () -> {
                            var reported = 0;
                            // Capped by the current reach, so a reach loss since begin shrinks the
                            // range, but a gain never widens it.
                            var range = Math.min(pending.range, Combat.reach(player));
                            for (var id : pending.targets) {
                                // Repeats the checks from begin because targets may have died,
                                // moved or gone out of sight during the delay; the distance allows
                                // half the target's width, e.g. range 3 and width 0.6 give 3.3.
                                if (!(pending.level.getEntity(id) instanceof LivingEntity target)
                                        || !Combat.valid(player, target)
                                        || !Combat.inCone(player, target.position(), pending.angle)
                                        || player.position().distanceTo(target.position()) > range + target.getBbWidth() * 0.5
                                        || !Combat.visible(player, target)) {
                                    continue;
                                }
                                // Health plus absorption is compared before and after, so only
                                // targets that actually lost health get an impact cue. Only the
                                // first such target, where reported is still 0, plays the sound.
                                var health = target.getHealth() + target.getAbsorptionAmount();
                                Combat.hit(player, target, pending.damage);
                                if (target.getHealth() + target.getAbsorptionAmount() < health) {
                                    ParryEffects.impact(player, target, reported++ == 0);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Target search uses a box inflated by range horizontally and 2 vertically, then exact
     * distance, cone and visibility filters. The reported targets are fixed here and never
     * re-searched.
     */
    public static void begin(ServerPlayer player) {
        cancel(player);
        TreeCombat.beforeCast(player, "parry_counter");
        ParryPresentation.counter(player);
        ParryEffects.block(player);
        var range = Combat.reach(player);
        var angle = CombatData.values.parryAngle();
        var targets = player.serverLevel().getEntitiesOfClass(
                        LivingEntity.class,
                        player.getBoundingBox().inflate(range, 2, range),
                        target -> Combat.valid(player, target))
                .stream()
                .filter(target -> player.position().distanceTo(target.position()) <= range + target.getBbWidth() * 0.5
                        && Combat.inCone(player, target.position(), angle)
                        && Combat.visible(player, target))
                .map(Entity::getUUID)
                .toList();
        // Throws NoSuchElementException if the parry_counter spell is missing from the registry.
        var spell = SpellRegistry.from(player.level())
                .getHolder(Samurai.id("parry_counter"))
                .orElseThrow();
        // Nothing is queued unless Combat.attack invokes the callback. started is this tick's game
        // time, which the tick listener compares against.
        Combat.withSpell(
                player,
                spell,
                new SpellExecution.ImpactContext().power(SpellPower.getSpellPower(spell.value().school, player)),
                () -> Combat.attack(player, damage -> pending.put(player.getUUID(), new Pending(
                        player, player.serverLevel(), player.getMainHandItem(), player.serverLevel().getGameTime(), range, angle, damage,
                        Combat.context(), targets
                )), 1.5));
    }
}
