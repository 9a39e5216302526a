/*
 * Checks the data-driven side with Arsenal, Armory and Critical Strike present, on one static Host
 * and two joined players. Most tests edit a shipped data file through override(), which places the
 * edited text among the server's resource overrides and reloads, then read CombatData, TreeData,
 * WeaponData or ArmorData, item properties, player attributes or the payloads sent. restore()
 * drops every override and reloads after each test, so each starts from the shipped files.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.registry.SpellRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 14-17 and 21 with Arsenal, Armory and Critical Strike present: tuning data, variants, armor, passives. */
class DataTest {
    static Host host;
    /**
     * other is joined only to count the payloads it receives.
     */
    static ServerPlayer player, other;

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("arsenal", "armory_rpgs", "critical_strike"), true);
        player = host.join("Player", true);
        other = host.join("Other", false);
    }

    @AfterEach
    void restore() {
        // Clearing alone would leave the edited values live; the reload rebuilds them from the
        // shipped files.
        host.server.resources().overrides.clear();
        host.server.reloadResources();
    }

    static String file(String path) {
        // Reads the shipped file from the test class path, never the override, so each override()
        // starts from the original text and edits do not pile up.
        try (var in = DataTest.class.getClassLoader().getResourceAsStream("data/samurai_rpg/" + path)) {
            return new String(in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Edits one data file and reloads; returns whether the reload reported an error. */
    static boolean override(String path, String from, String to) {
        var text = file(path);
        // Fails when the searched text is absent, so a changed data file cannot turn an edit into
        // a silent no-op.
        assertTrue(text.contains(from), from);
        host.server.resources().overrides.put("data/samurai_rpg/" + path, text.replace(from, to));
        host.server.reloadResources();
        return !host.server.reloadErrors.isEmpty();
    }

    static long sent(ServerPlayer target, String payload) {
        // Counts all packets sent so far to that player with that payload id, so tests compare
        // counts before and after.
        return host.server.network().sent.stream().filter(p -> p.player().equals(target.getUUID()) && p.id().equals(Samurai.id(payload))).count();
    }

    @Test
    void tuningLoadsReloadsAndSyncsToEveryPlayer() {
        assertEquals(8, CombatData.values.dashDistance());
        assertTrue(TreeData.value("third_attack_count") >= 1);
        var late = host.join("Late", false);
        for (var payload : List.of("combat_data", "tree_data", "weapon_data", "armor_data")) assertEquals(1, sent(late, payload), payload);
        long before = sent(other, "tree_data");
        override("samurai_combat/skills.json", "\"dash_distance\": 8", "\"dash_distance\": 11");
        assertEquals(11, CombatData.values.dashDistance());
        assertEquals(2, sent(late, "combat_data"));
        assertEquals(before + 1, sent(other, "tree_data"));
        // The client applies what it was sent, even over a stale copy of its own.
        CombatData.values = CombatData.DEFAULT;
        host.tick();
        assertEquals(11, CombatData.values.dashDistance());
    }

    @Test
    void badFilesAreRefusedAndKeepThePreviousValues() {
        var combat = CombatData.values;
        assertTrue(override("samurai_combat/skills.json", "\"moon_angle\": 150", "\"moon_angle\": 400"));
        assertTrue(override("samurai_combat/skills.json", "\"moon_angle\": 150,", ""));
        assertSame(combat, CombatData.values);
        var weapons = WeaponData.values;
        // A fractional durability and an unknown item id are each refused.
        assertTrue(override("samurai_weapons/equipment.json", "\"durability\": 250", "\"durability\": 250.5"));
        assertTrue(override("samurai_weapons/equipment.json", "minecraft:flint\"", "minecraft:no_such_item\""));
        assertSame(weapons, WeaponData.values);
        var armor = ArmorData.values;
        // A negative enchantability and a renamed node key are refused the same way.
        assertTrue(override("samurai_armor/equipment.json", "\"enchantability\": 9", "\"enchantability\": -9"));
        assertSame(armor, ArmorData.values);
        var tree = TreeData.values;
        assertTrue(override("samurai_tree/nodes.json", "\"noto_reduction\"", "\"noto_reduction_renamed\""));
        assertSame(tree, TreeData.values);
    }

    @Test
    void katanaVariantsFollowTheWeaponData() {
        var iron = new ItemStack(KatanaVariants.IRON.get());
        var dawn = new ItemStack(KatanaVariants.DAWN.get());
        assertEquals(250, iron.getMaxDamage());
        assertEquals(14, iron.getEnchantmentValue());
        assertTrue(iron.isValidRepairItem(new ItemStack(Items.IRON_INGOT)));
        assertFalse(iron.isValidRepairItem(new ItemStack(Items.GOLD_INGOT)));
        assertTrue(dawn.get(SpellDataComponents.SPELL_CONTAINER).spell_ids().contains("samurai_rpg:ignite"));
        assertTrue(new ItemStack(KatanaVariants.ONI.get()).get(SpellDataComponents.SPELL_CONTAINER).spell_ids().contains("samurai_rpg:berserk"));
        player.setItemSlot(EquipmentSlot.MAINHAND, iron);
        host.tick();
        // Held, the iron katana brings attack damage to 6 and speed to 1.8; after the edit the
        // stack already in hand reads 10 without being equipped again.
        assertEquals(6, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1.8, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        override("samurai_weapons/equipment.json", "\"attack_damage\": 6", "\"attack_damage\": 10");
        assertEquals(10, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9, "the held stack follows a reload");
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        host.tick();
    }

    @Test
    void armorSetsFollowTheArmorDataWithoutStackingVanillaArmor() {
        var slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
        for (int i = 0; i < 4; i++) player.setItemSlot(slots.get(i), new ItemStack(SamuraiArmor.SETS.get("netherite_samurai").get(i).get()));
        host.tick();
        // Armor equals only the data's 2 + 6 + 5 + 2 = 15, with nothing added on top; attack
        // damage is the base 1 plus 0.04 from each of four pieces.
        assertEquals(2 + 6 + 5 + 2, player.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(4, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(1 + 4 * 0.04, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(Samurai.id("crimson_moon"), new ItemStack(SamuraiArmor.SETS.get("crimson_moon").getFirst().get()).get(SpellDataComponents.EQUIPMENT_SET));
        // Max durability 592 is a factor of 37 times the chestplate's 16.
        assertEquals(37 * 16, new ItemStack(SamuraiArmor.SETS.get("netherite_samurai").get(1).get()).getMaxDamage());
        // The chestplate edit shows on armor already worn, 15 becoming 18.
        override("samurai_armor/equipment.json", "\"chestplate\": 6", "\"chestplate\": 9");
        assertEquals(2 + 9 + 5 + 2, player.getAttributeValue(Attributes.ARMOR), 1e-9);
        for (var slot : slots) player.setItemSlot(slot, ItemStack.EMPTY);
        host.tick();
        assertEquals(0, player.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    @Test
    void crimsonMoonCriticalPointsCountOnce() {
        var critical = player.getAttribute(Samurai.Bushido.crit("damage"));
        double base = critical.getValue();
        // A 25% add_multiplied_base modifier to compare the raw points against; removed again at
        // the end.
        critical.addTransientModifier(new AttributeModifier(Samurai.id("test_percent"), 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        var pieces = SamuraiArmor.SETS.get("crimson_moon");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(pieces.get(0).get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(pieces.get(1).get()));
        host.tick(2);
        var raw = critical.getModifier(Samurai.id("crimson_moon_critical_points"));
        assertNotNull(raw, "the two-piece bonus is worn");
        assertEquals(base * 1.25 + raw.amount(), critical.getValue(), 1e-9);
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        host.tick(2);
        assertEquals(base * 1.25, critical.getValue(), 1e-9, "the correction goes with the raw points");
        critical.removeModifier(Samurai.id("test_percent"));
    }

    @Test
    void dawnAndOniKatanaHitsFireIgniteOnTheTargetAndBerserkOnTheWielder() {
        var burning = new Mob(player.level());
        var plain = new Mob(player.level());
        for (var mob : List.of(burning, plain)) {
            mob.getAttribute(Attributes.ARMOR).setBaseValue(10);
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            mob.setHealth(200);
            player.level().addFreshEntity(mob);
        }
        Scene.hold(player, new ItemStack(KatanaVariants.DAWN.get()));
        player.attack(burning);
        // The Dawn hit cuts the burning mob's armor to 10 × (1 - armorReduction).
        assertEquals(10 * (1 - WeaponData.values.armorReduction()), burning.getAttributeValue(Attributes.ARMOR), 1e-9);
        float first = burning.getMaxHealth() - burning.getHealth();
        burning.invulnerableTime = 0;
        burning.hurt(player.damageSources().playerAttack(player), 8);
        plain.hurt(player.damageSources().playerAttack(player), 8);
        // Same 8 damage on both: burning must take at least plain's damage scaled by 1 +
        // vulnerability, with 1e-4 slack for float rounding.
        assertTrue(burning.getMaxHealth() - burning.getHealth() - first > (plain.getMaxHealth() - plain.getHealth()) * (1 + WeaponData.values.vulnerability()) - 1e-4);
        host.tick(81);
        assertEquals(10, burning.getAttributeValue(Attributes.ARMOR), 1e-9);

        Scene.hold(player, new ItemStack(KatanaVariants.ONI.get()));
        player.attack(plain);
        // An Oni hit gives Berserk for 160 ticks; another hit 10 ticks on leaves it at 150, not
        // refreshed inside the cooldown.
        assertEquals(160, player.getEffect(WeaponPassives.BERSERK).getDuration());
        host.tick(10);
        plain.invulnerableTime = 0;
        player.attack(plain);
        assertEquals(150, player.getEffect(WeaponPassives.BERSERK).getDuration(), "not again inside the cooldown");
        player.removeEffect(WeaponPassives.BERSERK);
        Scene.hold(player, ItemStack.EMPTY);
        List.of(burning, plain).forEach(mob -> player.level().removeEntity(mob));
    }

    @Test
    void berserkStacksAndHoldsItsCooldownUntilItEnds() {
        var berserk = SpellRegistry.from(player.level()).getHolder(Samurai.id("berserk")).orElseThrow();
        var cooldowns = player.getCooldownManager();
        player.addEffect(new MobEffectInstance(WeaponPassives.BERSERK, 60, 1));
        // Amplifier 1 is level 2, so the damage modifier is twice rageDamage.
        assertEquals(2 * WeaponData.values.rageDamage(), player.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(Samurai.id("berserk_damage")).amount(), 1e-9);
        assertNotNull(player.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(Samurai.id("berserk_movement")));
        host.tick();
        int recovery = WeaponPassives.recoveryTicks(player);
        // One tick in, the spell cooldown covers the effect's remaining duration plus
        // recoveryTicks, within 1.
        assertEquals(recovery + player.getEffect(WeaponPassives.BERSERK).getDuration(), cooldowns.getCooldownDuration(berserk), 1);
        int set = cooldowns.getCooldownDuration(berserk);
        host.tick(10);
        // Ten ticks later it has only counted down by 10, so it is not set again while Berserk
        // runs.
        assertEquals(set - 10, cooldowns.getCooldownDuration(berserk), "not set again while it runs");
        host.tick(60);
        // After 60 more ticks the 60-tick effect is over; the cooldown is compared to recovery -
        // 10 + 1 with a slack of 11 ticks.
        assertEquals(recovery - 10 + 1, cooldowns.getCooldownDuration(berserk), 11);
        assertEquals(null, player.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(Samurai.id("berserk_damage")));
    }

    @Test
    void criticalAttributesDecodeUnchangedWhenCriticalStrikeIsPresent() {
        // A modifier on the critical_strike:chance attribute, decoded through
        // CriticalCompat.setAttributes around WithoutOptionalModsTest.CODEC; with Critical Strike
        // present the attribute keeps its id.
        var input = JsonParser.parseString("{\"modifiers\":[{\"type\":\"critical_strike:chance\",\"id\":\"samurai_rpg:crimson_moon_critical_points\",\"amount\":5,\"operation\":\"add_value\"}]}");
        var decoded = CriticalCompat.setAttributes(WithoutOptionalModsTest.CODEC).parse(JsonOps.INSTANCE, input).getOrThrow();
        assertEquals(ResourceLocation.parse("critical_strike:chance"), decoded.modifiers().getFirst().attribute().unwrapKey().orElseThrow().location());
    }
}
