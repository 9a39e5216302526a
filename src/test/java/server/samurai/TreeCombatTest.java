/*
 * Starts one host with the combat and skill tree mods and a client, and joins two players. The
 * "Samurai" player learns tree nodes, while "Ronin" learns none and serves as the baseline for
 * equal actions. Each test unlocks class-skill nodes, acts through Scene and compares results with
 * the baseline or with values from TreeData, so expectations follow the data files. Before each
 * test both players hold the practice katana, stand eight blocks apart and are revived. After each
 * test, spawned mobs are removed, nodes and casts are reset and game time jumps far ahead so
 * cooldowns from one test are over in the next.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.combat_roll.api.event.ServerSideRollEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCasting;
import net.spell_engine.internals.casting.SpellCasting.Result;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 18 with Better Combat, Combat Roll, Critical Strike, the skill tree mods and a client: the tree passives and their rules. */
class TreeCombatTest {
    static Host host;
    /**
     * Static because they persist across tests; the relog in the discipline test replaces player
     * with a new object.
     */
    static ServerPlayer player, other;
    /**
     * Mobs spawned by the current test, removed in clear().
     */
    final List<LivingEntity> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("bettercombat", "combat_roll", "critical_strike", "puffish_skills", "skill_tree_rpgs"), true);
        player = host.join("Samurai", true);
        other = host.join("Ronin", false);
    }

    @BeforeEach
    void arm() {
        for (var p : List.of(player, other)) {
            hold(p, new ItemStack(Samurai.PRACTICE.get()));
            // Keeps the baseline player at x -8, away from strikes aimed around the origin; one
            // reference mob stands near it on purpose.
            p.teleportTo(p == player ? 0 : -8, 0, 0);
            p.revive();
        }
    }

    @AfterEach
    void clear() {
        spawned.forEach(entity -> entity.level().removeEntity(entity));
        for (var p : List.of(player, other)) {
            tree().resetSkills(p);
            p.setSpellCastProcess(null);
        }
        // Skips far ahead in game time so cooldowns started by this test have ended before the
        // next; the two ticks let the resets apply.
        later(100_000);
        host.tick(2);
    }

    static Category tree() { return SkillsAPI.getCategory(ResourceLocation.parse("skill_tree_rpgs:class_skills")).orElseThrow(); }
    /**
     * Asserts every unlock succeeds, so a missing node id fails at once.
     */
    static void learn(ServerPlayer p, String... nodes) { for (var node : nodes) assertTrue(tree().unlock(p, "samurai_rpg:tree_" + node)); }
    /**
     * The tick lets removal of the node's passives and effects take effect before the checks after
     * it.
     */
    static void lose() { tree().resetSkills(player); host.tick(); }
    /**
     * Converts seconds from TreeData to ticks at 20 per second, rounded; 1.5 s gives 30.
     */
    static int ticks(String key) { return (int) Math.round(TreeData.value(key) * 20); }
    /**
     * Moves game time forward without ticking entities, which is how tests end cooldowns without
     * waiting.
     */
    static void later(int ticks) { player.level().setGameTime(player.level().getGameTime() + ticks); }
    static float taken(LivingEntity entity) { return entity.getMaxHealth() - entity.getHealth(); }
    /**
     * Zeroing invulnerableTime makes back-to-back hits each count.
     */
    static void hurt(LivingEntity entity, float amount) { entity.invulnerableTime = 0; entity.hurt(entity.damageSources().generic(), amount); }
    /**
     * Cooldown length in ticks the player's manager holds for the named spell.
     */
    static int cooldown(ServerPlayer p, String skill) { return p.getCooldownManager().getCooldownDuration(SpellRegistry.from(p.level()).getHolder(Samurai.id(skill)).orElseThrow()); }

    static void hold(ServerPlayer p, ItemStack stack) { Scene.hold(p, stack); }

    Mob mob(double x, double z) { return Scene.mob(player, spawned, x, z); }

    static Result cast(ServerPlayer p, String skill) { return Scene.cast(host, p, skill); }

    @Test
    void disciplineFollowsAStrikeSkillAndItsCooldownOutlastsARelog() {
        learn(player, "discipline");
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        cast(player, "noto");
        // Noto is cast first to show that only striking skills trigger discipline.
        assertFalse(player.hasEffect(Samurai.TREE_DISCIPLINE), "noto is no strike");
        assertEquals(Result.DELIVERED, cast(player, "tenko"));
        assertEquals(speed * (1 + TreeData.value("discipline_speed")), player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        hurt(player, 10);
        // With a discipline_reduction of 0.3, for example, a hit of 10 leaves 7 taken.
        assertEquals(10 * (1 - TreeData.value("discipline_reduction")), taken(player), 1e-4);
        host.tick(ticks("discipline_duration") + 1);
        assertFalse(player.hasEffect(Samurai.TREE_DISCIPLINE));
        // A relog as the game does it: a new player object with the same id and the saved persistent data, the
        // client connected to it.
        host.server.getPlayerList().remove(player);
        var back = new ServerPlayer(host.server, host.server.overworld(), "Samurai");
        back.setUUID(player.getUUID());
        // Copies every persistent key onto the new player; the discipline cooldown must survive
        // through this data.
        player.getPersistentData().getAllKeys().forEach(key -> back.getPersistentData().put(key, player.getPersistentData().get(key).copy()));
        Minecraft.start(host.server, back);
        host.server.getPlayerList().placeNewPlayer(player = back);
        hold(player, new ItemStack(Samurai.PRACTICE.get()));
        assertEquals(Result.DELIVERED, cast(player, "issen"));
        // Issen is a strike, so no effect here can only mean the cooldown carried over.
        assertFalse(player.hasEffect(Samurai.TREE_DISCIPLINE), "still cooling down");
        later(ticks("discipline_cooldown"));
        cast(player, "full_moon");
        assertTrue(player.hasEffect(Samurai.TREE_DISCIPLINE));
        host.tick(ticks("discipline_duration") + 1);
        later(ticks("discipline_cooldown"));
        // A parry followed by a mob's attack is the parry counter that triggers discipline.
        cast(player, "parry");
        mob(0, 2).doHurtTarget(player);
        assertTrue(player.hasEffect(Samurai.TREE_DISCIPLINE), "a parry counter");
        lose();
        assertFalse(player.hasEffect(Samurai.TREE_DISCIPLINE));
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void rollGivesFlowAndRetreatShortensNotoAndTenko() {
        learn(player, "flow", "retreat");
        // Both players cast the same skills, so the baseline's cooldown shows what a roll without
        // retreat leaves.
        for (var p : List.of(player, other)) { cast(p, "noto"); cast(p, "tenko"); }
        int noto = cooldown(player, "noto"), tenko = cooldown(player, "tenko"), untouched = cooldown(other, "noto");
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE), speed = player.getAttributeValue(Attributes.ATTACK_SPEED);
        for (var p : List.of(player, other)) ServerSideRollEvents.PLAYER_START_ROLLING.invoke(p, new Vec3(0, 0, 1));
        // With a roll_cooldown_reduction of 2 s, 40 ticks come off each cooldown.
        assertEquals(noto - ticks("roll_cooldown_reduction"), cooldown(player, "noto"));
        assertEquals(tenko - ticks("roll_cooldown_reduction"), cooldown(player, "tenko"));
        assertEquals(untouched, cooldown(other, "noto"));
        assertFalse(other.hasEffect(Samurai.TREE_FLOW));
        host.tick();
        // Flow's attribute bonuses apply after a tick, not at the roll itself.
        assertEquals(damage * (1 + TreeData.value("roll_damage")), player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(speed * (1 + TreeData.value("roll_speed")), player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        lose();
        assertFalse(player.hasEffect(Samurai.TREE_FLOW));
        assertEquals(damage, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // After a reset and relearn, flow's own cooldown still blocks it.
        learn(player, "flow");
        ServerSideRollEvents.PLAYER_START_ROLLING.invoke(player, Vec3.ZERO);
        assertFalse(player.hasEffect(Samurai.TREE_FLOW), "flow is cooling down");
    }

    @Test
    void sunriseRisesWhenHealthDropsBelowTheThreshold() {
        learn(player, "sunrise");
        host.tick();
        var chance = Samurai.Bushido.crit("chance");
        double base = player.getAttributeValue(chance);
        // One point past the threshold: with 20 max health and sunrise_health 0.5, low is 11. The
        // first hit leaves 11, still above 10, and the next 2 bring the player to 9, below it.
        float low = player.getMaxHealth() * (1 - (float) TreeData.value("sunrise_health")) + 1;
        // The baseline takes the full drop without the node and must not gain the effect.
        hurt(other, low);
        hurt(player, low - 2);
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE), "still above");
        hurt(player, 2);
        host.tick();
        assertFalse(other.hasEffect(Samurai.TREE_SUNRISE));
        assertEquals(base + TreeData.value("sunrise_crit_chance"), player.getAttributeValue(chance), 1e-6);
        lose();
        assertFalse(player.hasEffect(Samurai.TREE_SUNRISE));
        assertEquals(base, player.getAttributeValue(chance), 1e-6);
    }

    @Test
    void issenLightShieldsTheDashAndIssenChainRefundsOnlyAfterAKill() {
        learn(player, "issen_light", "issen_chain");
        // Issen's cooldown from its spell cost, converted from seconds to ticks.
        int full = (int) Math.round(SpellRegistry.from(player.level()).getHolder(Samurai.id("issen")).orElseThrow().value().cost.cooldown.duration * 20);
        var prey = mob(0, 3);
        // One health point guarantees the dash kills, which the refund requires.
        prey.setHealth(1);
        assertEquals(Result.DELIVERED, cast(player, "issen"));
        assertFalse(prey.isAlive());
        // With full 200 and issen_refund 0.25, 150 ticks remain.
        assertEquals(Math.round(full * (1 - TreeData.value("issen_refund"))), cooldown(player, "issen"));
        hurt(player, 5);
        assertEquals(0, taken(player));
        // Out-of-world damage bypasses the dash shield, so it is counted.
        player.hurt(player.damageSources().fellOutOfWorld(), 5);
        assertEquals(5, taken(player), 1e-4, "unblockable damage passes");
        host.tick(ticks("issen_invulnerability") + 1);
        hurt(player, 5);
        assertEquals(10, taken(player), 1e-4);
        later(1000);
        player.teleportTo(0, 0, 0);
        var sturdy = mob(0, 3);
        // Too much health to die from one dash, so no refund is expected.
        sturdy.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        sturdy.setHealth(1000);
        cast(player, "issen");
        assertTrue(sturdy.isAlive() && taken(sturdy) > 0);
        assertEquals(full, cooldown(player, "issen"), "no kill, no refund");
    }

    @Test
    void heatedBladeChargesOnTheSwingBeforeTheCountAndStartsOverWhenLost() {
        learn(player, "heated_blade");
        var targets = new ArrayList<Mob>();
        // Six mobs at one spot: four for the first streak, two for the streak after the reset.
        for (int i = 0; i < 6; i++) targets.add(mob(0, 2));
        for (int i = 0; i < 4; i++) {
            player.attack(targets.get(i));
            // The charge appears only after the second swing, is spent on the third and is gone
            // after the fourth.
            assertEquals(i == 1, player.hasEffect(Samurai.TREE_HEATED_BLADE), "after swing " + i);
        }
        float plain = taken(targets.get(0));
        // The third swing deals the bonus over the first swing's damage; the fourth deals plain
        // damage again.
        assertEquals(plain * (1 + TreeData.value("third_attack_bonus")), taken(targets.get(2)), 1e-4);
        assertEquals(plain, taken(targets.get(3)));
        lose();
        learn(player, "heated_blade");
        player.attack(targets.get(4));
        assertFalse(player.hasEffect(Samurai.TREE_HEATED_BLADE), "the count started over");
        // A second swing charges again, so the next lose() must take that charge away with the
        // node.
        player.attack(targets.get(5));
        lose();
        assertFalse(player.hasEffect(Samurai.TREE_HEATED_BLADE), "the charge goes with the node");
    }

    @Test
    void bushidoRecklessTradesLengthAndDefenceForSpeedAndMasteryStrengthensIt() {
        learn(player, "bushido_reckless", "bushido_mastery");
        for (var p : List.of(player, other)) cast(p, "bushido");
        // Compared with the baseline's Bushido: with a reckless_duration of 0.5, 200 ticks become
        // 100.
        assertEquals(Math.round(other.getEffect(Samurai.BUSHIDO).getDuration() * TreeData.value("reckless_duration")), player.getEffect(Samurai.BUSHIDO).getDuration());
        host.tick();
        assertEquals(TreeData.value("reckless_speed"), player.getAttribute(Attributes.ATTACK_SPEED).getModifier(Samurai.id("tree_reckless")).amount(), 1e-9);
        // Mastery scales the Bushido attack-damage modifier itself rather than adding a new one.
        assertEquals(CombatData.values.attackDamage() * (1 + TreeData.value("bushido_bonus")), player.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(Samurai.id("attack_damage")).amount(), 1e-9);
        hurt(player, 10);
        hurt(other, 10);
        assertEquals(10 * (1 + TreeData.value("reckless_damage_taken")), taken(player), 1e-4);
        assertEquals(10, taken(other), 1e-4);
        player.addEffect(new MobEffectInstance(Samurai.BUSHIDO, 3));
        // A three-tick Bushido is scaled and rounded but never below one tick; with 0.1, 0.3
        // rounds to 0 and is raised to 1.
        assertEquals(Math.max(1, Math.round(3 * TreeData.value("reckless_duration"))), player.getEffect(Samurai.BUSHIDO).getDuration());
    }

    @Test
    void bushidoPresenceLengthensVanillaAndBetterCombatReachWithAMeleeWeapon() {
        learn(player, "bushido_presence");
        double plain = player.entityInteractionRange(), bonus = TreeData.value("bushido_reach");
        // Out of reach 3 and within 3 + bonus: one ahead, only under the crosshair, one aside, only in the slash's box.
        var ahead = mob(0, plain + bonus + 0.1);
        var aside = mob(1, plain + bonus / 2);
        Scene.swing(host);
        // Neither mob is within the plain reach, so neither is hit without Bushido.
        assertEquals(List.of(0F, 0F), List.of(taken(ahead), taken(aside)), "without Bushido");
        cast(player, "bushido");
        // Bushido with the node lengthens interaction range by exactly the bonus.
        assertEquals(plain + bonus, player.entityInteractionRange(), 1e-9);
        // A sword swings a flat slash; under Bushido the katana's rising ones tilt the hitbox.
        hold(player, new ItemStack(Items.IRON_SWORD));
        Scene.swing(host);
        // Once Bushido's reach applies, the sword's swing hits both mobs.
        assertTrue(taken(ahead) > 0 && taken(aside) > 0);
        hold(player, new ItemStack(Items.STICK));
        // A stick is no melee weapon, so the range falls to 3 while it is held.
        assertEquals(3, player.entityInteractionRange(), 1e-9);
        hold(player, new ItemStack(Samurai.PRACTICE.get()));
        lose();
        assertEquals(plain, player.entityInteractionRange(), 1e-9);
    }

    @Test
    void notoFocusHastesCastsNotoStillCutsDamageAndNotoMasteryRaisesTheBoost() {
        learn(player, "noto_focus", "noto_still", "noto_mastery");
        for (var p : List.of(player, other)) {
            cast(p, "noto");
            // Issen has a cast time, so casting it starts a process whose length can be compared
            // between the two players.
            assertEquals(Result.STARTED, SpellCasting.cast(p, Samurai.id("issen")));
            hurt(p, 10);
        }
        // With a cast of 20 ticks and noto_haste 0.25, 20 / 1.25 gives 16.
        assertEquals(Math.round(other.getSpellCastProcess().length() / (1 + TreeData.value("noto_haste"))), player.getSpellCastProcess().length());
        assertEquals(10 * (1 - TreeData.value("noto_reduction")), taken(player), 1e-4);
        assertEquals(10, taken(other), 1e-4);
        var mine = mob(0, 2);
        var theirs = mob(0.5, 2);
        player.attack(mine);
        other.attack(theirs);
        double noto = CombatData.values.notoMultiplier();
        // The baseline's hit divided by the Noto multiplier gives the base damage, which the bonus
        // is then added to. With a multiplier of 1.5 and a bonus of 0.25, 6 taken by theirs means
        // 7 by mine.
        assertEquals(taken(theirs) / noto * (noto + TreeData.value("noto_bonus")), taken(mine), 1e-4);
    }

    @Test
    void moonGreatWidensFullMoon() {
        // Placed past the plain Full Moon radius, reach times moonReach, by half of moon_range and
        // 0.3 more.
        var far = mob(0, Combat.reach(player) * CombatData.values.moonReach() * (1 + TreeData.value("moon_range") / 2) + 0.3);
        cast(player, "full_moon");
        assertEquals(0, taken(far));
        learn(player, "moon_great");
        later(1000);
        cast(player, "full_moon");
        assertTrue(taken(far) > 0);
    }

    @Test
    void tenkoPierceIgnoresPartOfTheArmorOnTenkoHitsOnly() {
        var heavy = mob(0, 3);
        var lighter = mob(0.1, 5);
        // With tenko_armor_ignore 0.25, the lighter mob gets 15 armor: what the heavy mob's 20
        // becomes when pierced.
        lighter.getAttribute(Attributes.ARMOR).setBaseValue(Math.round(20 * (1 - TreeData.value("tenko_armor_ignore"))));
        heavy.getAttribute(Attributes.ARMOR).setBaseValue(20);
        cast(player, "tenko");
        float pierced = taken(lighter);
        assertTrue(taken(heavy) < pierced);
        learn(player, "tenko_pierce");
        // The heavy mob's second hit must match the lighter one's first, so it is revived and
        // given time before the second cast.
        heavy.revive();
        later(1000);
        host.tick(20);
        cast(player, "tenko");
        assertEquals(pierced, taken(heavy), 1e-4);
        var struck = mob(1, 2);
        // The reference mob stands by the baseline player, whose Full Moon hits it without the
        // node.
        var reference = mob(-7, 2);
        for (var target : List.of(struck, reference)) target.getAttribute(Attributes.ARMOR).setBaseValue(20);
        cast(player, "full_moon");
        cast(other, "full_moon");
        assertTrue(taken(struck) > 0);
        assertEquals(taken(reference), taken(struck), 1e-4, "Full Moon is not pierced");
    }

    @Test
    void shintoWindShieldIsTakenBackWhenShintoEndsButOnlyWhatIsLeft() {
        learn(player, "shinto_wind");
        var maximum = player.getAttribute(Attributes.MAX_ABSORPTION);
        // A non-zero maximum lets the player carry 2 absorption before Shinto.
        maximum.setBaseValue(4);
        player.setAbsorptionAmount(2);
        // With 20 max health and shinto_absorption 0.2, the shield is 4.
        float shield = player.getMaxHealth() * (float) TreeData.value("shinto_absorption");
        cast(player, "shinto_mekkyaku");
        hurt(player, 1);
        later(1000);
        cast(player, "shinto_mekkyaku");
        // The second Shinto replaces the partly used first shield instead of adding to it.
        assertEquals(2 + shield, player.getAbsorptionAmount(), 1e-4, "the old shield is replaced, not stacked");
        hurt(player, 1);
        lose();
        // Removing the node takes back the unspent shield, leaving the 2 the player had.
        assertEquals(2, player.getAbsorptionAmount(), 1e-4, "the unspent shield goes with the node");
        assertFalse(player.hasEffect(Samurai.TREE_WIND));
        assertEquals(4, maximum.getValue(), 1e-9);
        learn(player, "shinto_wind");
        later(1000);
        cast(player, "shinto_mekkyaku");
        // Hitting for shield + 1 uses up the whole shield and one of the 2 extra points.
        hurt(player, shield + 1);
        host.tick(player.getEffect(Samurai.SHINTO).getDuration() + 1);
        assertEquals(1, player.getAbsorptionAmount(), 1e-4, "a spent shield takes nothing back");
        // Restores the attribute, which clear() does not reset.
        maximum.setBaseValue(0);
    }

    @Test
    void shintoPeaceShortensHarmfulEffectsRoundingUpToAtLeastOneTick() {
        learn(player, "shinto_peace");
        // Fraction of a harmful effect's duration that is kept; with a reduction of 0.3, 100 ticks
        // become 70.
        double keep = 1 - TreeData.value("shinto_debuff_reduction");
        for (var p : List.of(player, other)) {
            p.addEffect(new MobEffectInstance(WeaponPassives.IGNITE, 100));
            cast(p, "shinto_mekkyaku");
        }
        // The baseline also casts Shinto, with its IGNITE left at 100, so only the node shortens
        // it.
        assertEquals(Math.ceil(100 * keep), player.getEffect(WeaponPassives.IGNITE).getDuration());
        assertEquals(100, other.getEffect(WeaponPassives.IGNITE).getDuration());
        var given = new MobEffectInstance(WeaponPassives.IGNITE, 12);
        player.addEffect(given, other);
        assertEquals(12, given.getDuration(), "the caller's instance is kept");
        // Rounds up: 12 * 0.7 = 8.4 gives 9.
        assertEquals(Math.ceil(12 * keep), player.getEffect(WeaponPassives.IGNITE).getDuration());
        player.addEffect(new MobEffectInstance(WeaponPassives.IGNITE, 1));
        // One tick is never cut below one tick.
        assertEquals(1, player.getEffect(WeaponPassives.IGNITE).getDuration());
        player.addEffect(new MobEffectInstance(WeaponPassives.IGNITE, MobEffectInstance.INFINITE_DURATION));
        // Infinite durations are left as they are.
        assertTrue(player.getEffect(WeaponPassives.IGNITE).isInfiniteDuration());
        player.addEffect(new MobEffectInstance(WeaponPassives.BERSERK, 200));
        assertEquals(200, player.getEffect(WeaponPassives.BERSERK).getDuration(), "not harmful");
        lose();
        player.addEffect(new MobEffectInstance(WeaponPassives.IGNITE, 100));
        // Without the node, a new harmful effect keeps its full length.
        assertEquals(100, player.getEffect(WeaponPassives.IGNITE).getDuration());
    }
}
