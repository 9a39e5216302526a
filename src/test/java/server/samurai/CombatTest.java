/*
 * Runs the samurai skills end to end on one static Host started with Better Combat and Critical
 * Strike and one joined player. Each test places mobs through Scene.mob, casts through Scene.cast
 * or sends Better Combat attack packets, ticks, then checks health, effects, attribute modifiers
 * or position. Since the player is shared, arm() resets item, place, facing and life before each
 * test, and clear() removes what a test left: mobs, spell containers, blocks, cooldowns, effects
 * and the Better Combat switches.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.api.CombatFlags;
import net.bettercombat.network.Packets;
import net.bettercombat.network.ServerNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.casting.SpellCasting;
import net.spell_engine.internals.casting.SpellCasting.Result;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5-13 with Better Combat and Critical Strike present: the cast gate, the skills and basic attacks. */
class CombatTest {
    /**
     * Started once in start() and shared by every test.
     */
    static Host host;
    static ServerPlayer player;
    final List<LivingEntity> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("bettercombat", "critical_strike"), false);
        player = host.join("Samurai", true);
    }

    @BeforeEach
    void arm() {
        hold(new ItemStack(Samurai.PRACTICE.get()));
        player.teleportTo(0, 0, 0);
        // Yaw 0 faces +z, so mobs at positive z stand ahead of the player and those at negative z
        // behind it.
        player.setYRot(0);
        player.revive();
    }

    @AfterEach
    void clear() {
        spawned.forEach(entity -> entity.level().removeEntity(entity));
        player.serverSideSpellContainers().clear();
        // Clears the volume tests may fill, x -2 to 2, y 0 to 2, z 0 to 15, including the walls at
        // (0,0,4) and (0,1,6).
        for (int x = -2; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 16; z++) player.level().setSolid(new BlockPos(x, y, z), false);
        // Every cooldown and effect runs out.
        player.level().setGameTime(player.level().getGameTime() + 100_000);
        host.tick(2);
        player.revive();
        // Restores the switches tests change, even after an assertion failed midway.
        CombatFlags.attackDisabled = p -> false;
        BetterCombatMod.config.allow_fast_attacks = true;
    }

    void hold(ItemStack stack) { Scene.hold(player, stack); }

    Mob mob(double x, double z) { return Scene.mob(player, spawned, x, z); }

    /**
     * Damage is read as health below max, so each mob must start at full health.
     */
    static boolean hurt(LivingEntity entity) { return entity.getHealth() < entity.getMaxHealth(); }
    static float taken(LivingEntity entity) { return entity.getMaxHealth() - entity.getHealth(); }

    static Result cast(String skill) { return Scene.cast(host, player, skill); }

    @Test
    void castGateRefusesUnarmedDeadSpectatingAndDisabledCasters() {
        player.serverSideSpellContainers().put("test", Samurai.access(true));
        hold(new ItemStack(Items.STICK));
        assertEquals(Result.REFUSED, cast("noto"));
        hold(new ItemStack(Items.IRON_SWORD));
        assertEquals(Result.REFUSED, cast("parry"), "parry needs a katana");
        assertEquals(Result.DELIVERED, cast("noto"), "other skills take any melee weapon");
        hold(new ItemStack(Samurai.KATANA.get()));
        CombatFlags.attackDisabled = p -> true;
        assertEquals(Result.REFUSED, cast("tenko"));
        CombatFlags.attackDisabled = p -> false;
        player.setSpectator(true);
        assertEquals(Result.REFUSED, cast("tenko"));
        player.setSpectator(false);
        player.setHealth(0);
        assertEquals(Result.REFUSED, cast("tenko"));
        player.revive();
        assertEquals(Result.DELIVERED, cast("parry"));
    }

    @Test
    void parryCancelsALivingHitAndCountersTheConeTwoTicksLater() {
        var attacker = mob(0, 2);
        var side = mob(2, 0.2);
        var behind = mob(0, -2);
        // Counting first limits the check to packets this cast sent.
        int sent = host.server.network().sent.size();
        assertEquals(Result.DELIVERED, cast("parry"));
        assertTrue(player.hasEffect(Samurai.PARRY));
        assertTrue(host.server.network().sent.subList(sent, host.server.network().sent.size()).stream()
                .anyMatch(packet -> packet.id().equals(Samurai.id("parry_motion"))));
        // The hit is cancelled in full and uses up the parry effect.
        attacker.doHurtTarget(player);
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertFalse(player.hasEffect(Samurai.PARRY));
        // The counter lands on the second tick, on both the attacker and the side mob.
        host.tick();
        assertFalse(hurt(attacker), "the counter waits");
        host.tick();
        assertTrue(hurt(attacker) && hurt(side));
        assertFalse(hurt(behind));
    }

    @Test
    void parryLetsUnblockableDamageThroughAndEndsWhenTheKatanaIsDropped() {
        cast("parry");
        player.hurt(player.damageSources().fellOutOfWorld(), 4);
        assertEquals(player.getMaxHealth() - 4, player.getHealth(), 0.01);
        assertTrue(player.hasEffect(Samurai.PARRY));
        hold(ItemStack.EMPTY);
        host.tick();
        assertFalse(player.hasEffect(Samurai.PARRY));
    }

    @Test
    void notoBoostsTheNextSwingOnce() {
        var first = mob(0, 2);
        var second = mob(0, 2.5);
        assertEquals(Result.DELIVERED, cast("noto"));
        player.attack(first);
        assertFalse(player.hasEffect(Samurai.NOTO));
        player.attack(second);
        assertEquals(taken(second) * CombatData.values.notoMultiplier(), taken(first), 0.01);
    }

    @Test
    void shintoHealsOncePerAttackThatDealsDamage() {
        var left = mob(-0.5, 2);
        var right = mob(0.5, 2);
        assertEquals(Result.DELIVERED, cast("shinto_mekkyaku"));
        player.setHealth(10);
        ServerNetwork.handleAttackRequest(new Packets.C2S_AttackRequest(0, new int[]{left.getId(), right.getId()}), host.server, player, player.connection);
        host.server.tick();
        assertTrue(hurt(left) && hurt(right));
        var healed = player.getHealth() - 10;
        assertTrue(healed > 0);
        // After 11 ticks a vanilla attack counts as a second attack; health is then 10 + 2 ×
        // healed, rewritten below as healed == health - 10 - healed.
        host.tick(11);
        player.attack(left);
        assertEquals(healed, player.getHealth() - 10 - healed, 0.01, "a second attack heals again, by the same amount");
    }

    @Test
    void bushidoAddsItsModifiersWhileActive() {
        assertEquals(Result.DELIVERED, cast("bushido"));
        var damage = player.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(Samurai.id("attack_damage"));
        assertNotNull(damage);
        assertEquals(CombatData.values.attackDamage(), damage.amount(), 1e-9);
        assertNotNull(player.getAttribute(Attributes.ATTACK_SPEED).getModifier(Samurai.id("attack_speed")));
        assertNotNull(player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(Samurai.id("speed")));
        assertNotNull(player.getAttribute(Samurai.Bushido.crit("chance")).getModifier(Samurai.id("crit_chance")));
        host.tick(player.getEffect(Samurai.BUSHIDO).getDuration() + 1);
        assertNull(player.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(Samurai.id("attack_damage")));
        // The tree keeps the crit modifier at zero once Bushido is over.
        assertEquals(0, player.getAttribute(Samurai.Bushido.crit("chance")).getModifier(Samurai.id("crit_chance")).amount());
    }

    @Test
    void issenDashesThroughTargetsAndStopsBeforeAWall() {
        var near = mob(0, 3);
        var far = mob(0.4, 5);
        var aside = mob(4, 3);
        assertEquals(Result.DELIVERED, cast("issen"));
        assertTrue(hurt(near) && hurt(far));
        assertFalse(hurt(aside));
        assertEquals(CombatData.values.dashDistance(), player.getZ(), 0.25);
        player.teleportTo(0, 0, 0);
        // The block spans z 4 to 5; the player's 0.6-wide box puts its centre at most at z 3.7, so
        // the dash must stop just short of it.
        player.level().setSolid(new BlockPos(0, 0, 4), true);
        // The time jump lets issen's cooldown run out so the second cast goes through.
        player.level().setGameTime(player.level().getGameTime() + 1000);
        cast("issen");
        assertTrue(player.getZ() < 3.7 && player.getZ() > 3, "stopped at " + player.getZ());
    }

    @Test
    void tenkoHitsAlongTheLookRayUpToTheFirstBlock() {
        var near = mob(0, 4);
        var far = mob(0, 9);
        var beyond = mob(0, 12);
        assertEquals(Result.DELIVERED, cast("tenko"));
        assertTrue(hurt(near) && hurt(far));
        assertFalse(hurt(beyond));
        player.level().setGameTime(player.level().getGameTime() + 1000);
        host.tick(25);
        near.revive();
        far.revive();
        // At y 1 the block stands level with the eyes on the look ray, between near and far, so
        // the ray stops there.
        player.level().setSolid(new BlockPos(0, 1, 6), true);
        cast("tenko");
        assertTrue(hurt(near));
        assertFalse(hurt(far), "behind the wall");
    }

    @Test
    void parryCounterLandsInsideTheImmunityWindowOfASwing() {
        var attacker = mob(0, 2);
        player.attack(attacker);
        float swing = taken(attacker);
        cast("parry");
        attacker.doHurtTarget(player);
        host.tick(2);
        assertTrue(taken(attacker) > swing);
    }

    @Test
    void fastAttacksLetBetterCombatHitsOnConsecutiveTicksLand() {
        var target = mob(0, 2);
        var taken = new ArrayList<Float>();
        for (boolean fast : new boolean[]{true, true, false}) {
            BetterCombatMod.config.allow_fast_attacks = fast;
            ServerNetwork.handleAttackRequest(new Packets.C2S_AttackRequest(0, new int[]{target.getId()}), host.server, player, player.connection);
            host.tick();
            taken.add(taken(target));
        }
        assertTrue(taken.get(1) > taken.get(0));
        assertEquals(taken.get(1), taken.get(2), "without fast attacks");
    }

    @Test
    void fullMoonHitsTheConeWithinItsReach() {
        var ahead = mob(0, 4);
        var diagonal = mob(2, 3);
        var wide = mob(4, 1);
        var distant = mob(0, 7);
        assertEquals(Result.DELIVERED, cast("full_moon"));
        assertTrue(hurt(ahead) && hurt(diagonal));
        assertFalse(hurt(wide) || hurt(distant));
    }

    @Test
    void betterCombatSwingKeepsTheNotoBoostFortyTicks() {
        var boosted = mob(0, 2);
        var late = mob(0, 2.5);
        var plain = mob(0.5, 2);
        cast("noto");
        ServerNetwork.handleAttackAnimation(new Packets.AttackAnimation("slash"), host.server, player);
        host.tick(10);
        ServerNetwork.handleAttackRequest(new Packets.C2S_AttackRequest(0, new int[]{boosted.getId()}), host.server, player, player.connection);
        host.tick();
        player.level().setGameTime(player.level().getGameTime() + 1000);
        cast("noto");
        ServerNetwork.handleAttackAnimation(new Packets.AttackAnimation("slash"), host.server, player);
        host.tick(45);
        ServerNetwork.handleAttackRequest(new Packets.C2S_AttackRequest(0, new int[]{late.getId()}), host.server, player, player.connection);
        host.tick();
        player.attack(plain);
        assertEquals(taken(plain) * CombatData.values.notoMultiplier(), taken(boosted), 0.01);
        assertEquals(taken(plain), taken(late), 0.01, "expired swing, Noto already spent");
    }

    @Test
    void coneEdgeIsInclusiveAndReachIsClamped() {
        var edge = Vec3.directionFromRotation(0, 75).scale(3);
        assertTrue(Combat.inCone(player, edge, 150));
        assertFalse(Combat.inCone(player, Vec3.directionFromRotation(0, 76).scale(3), 150));
        assertTrue(Combat.inCone(player, new Vec3(0, 5, 0), 1), "straight above counts");
        player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(40);
        assertEquals(16, Combat.reach(player));
        player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(0.1);
        assertEquals(0.5, Combat.reach(player));
        // Set back to 3 since later tests share the player.
        player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(3);
    }

    @Test
    void treeRangeModifiersLengthenTheDash() {
        player.serverSideSpellContainers().put("tree", new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0,
                List.of("samurai_rpg:tree_issen_mastery")));
        cast("issen");
        assertEquals(CombatData.values.dashDistance() + 1, player.getZ(), 0.25);
    }
}
