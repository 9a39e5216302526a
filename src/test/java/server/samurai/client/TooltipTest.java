/*
 * Checks the tooltip and skill-screen text for samurai items with every optional mod loaded. It
 * covers skill lines whose numbers come from unlocked nodes and active effects, katana passives,
 * data-driven values after resource overrides and a reload, armor set bonus lines, and skill tree
 * links. One host and two players are shared by all tests. clear() after each test resets skills,
 * effects, equipment and overrides, so no test depends on another's leftovers. lines, text and
 * shows render a fresh stack's tooltip as plain strings. override edits a data file's text in the
 * host's override map, which only takes effect after reloadResources.
 */
package server.samurai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.Host;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.gui.SkillsScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.samurai.KatanaVariants;
import server.samurai.Samurai;
import server.samurai.SamuraiArmor;

/** Jobs 27 and 30 with a client and every optional mod: skill, katana and armor set tooltips, and the skill screen links. */
class TooltipTest {
    static Host host;
    static ServerPlayer player, other;

    @BeforeAll
    static void start() {
        // Started once for the whole class. The Bushido line checked below includes critical
        // chance and damage, which depend on critical_strike being in this set;
        // VisualsWithoutCriticalTest shows them dropped without it.
        host = Host.start(Set.of("bettercombat", "critical_strike", "arsenal", "armory_rpgs", "puffish_skills", "skill_tree_rpgs"), true);
        // player is the one given skills and gear; other keeps a reset tree, so its tooltips show
        // the base data values.
        player = host.join("Samurai", true);
        other = host.join("Ronin", false);
    }

    @AfterEach
    void clear() {
        // Both players are reset because tests give skills, effects or gear to either of them.
        for (var p : List.of(player, other)) {
            tree().resetSkills(p);
            // The effects are copied first, so removing them does not change the collection being
            // iterated.
            List.copyOf(p.getActiveEffects()).forEach(effect -> p.removeEffect(effect.getEffect()));
            for (var slot : EquipmentSlot.values()) p.setItemSlot(slot, ItemStack.EMPTY);
        }
        // Clearing the map alone would leave the overridden data loaded; the reload that follows
        // restores the packaged files for the next test.
        host.server.resources().overrides.clear();
        host.server.reloadResources();
        host.tick();
    }

    /**
     * Looked up on each call; orElseThrow fails the test outright if the skills mod has not
     * registered this category.
     */
    static Category tree() { return SkillsAPI.getCategory(ResourceLocation.parse("skill_tree_rpgs:class_skills")).orElseThrow(); }

    static List<String> lines(Item item, Player p) {
        // getString flattens each line to plain text and drops its style, so the set bonus test
        // keeps the raw components where it checks formatting.
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    static String text(Item item, Player p) { return String.join("\n", lines(item, p)); }

    /**
     * Each part is searched in the whole joined text, so a part may span lines with "\n"; a
     * failure prints the full tooltip.
     */
    static void shows(Item item, Player p, String... parts) {
        var text = text(item, p);
        for (var part : parts) assertTrue(text.contains(part), text);
    }

    /**
     * An existing override is read first, so several edits to one file stack (the two edits to
     * equipment.json below). The assert makes a replacement that matches nothing fail instead of
     * silently changing nothing. String.replace swaps every occurrence, so "1.5" changes
     * everywhere in parry_counter.json.
     */
    static void override(String path, String from, String to) throws Exception {
        var key = "data/samurai_rpg/" + path;
        var text = host.server.resources().overrides.getOrDefault(key, new String(TooltipTest.class.getResourceAsStream("/" + key).readAllBytes()));
        assertTrue(text.contains(from), from);
        host.server.resources().overrides.put(key, text.replace(from, to));
    }

    @Test
    void skillTooltipsShowLiveNumbers() {
        // unlock's result is asserted so a node that fails to unlock fails here, not as a wrong
        // number later. With bushido_mastery and bushido_reckless both unlocked, Bushido reads 5 s
        // (the base 10 s halved) and +12% (the base 8% raised by half).
        for (var node : List.of("parry_calm", "issen_mastery", "moon_great", "noto_mastery", "bushido_mastery", "noto_focus", "bushido_reckless"))
            assertTrue(tree().unlock(player, "samurai_rpg:tree_" + node));
        // 200 ticks is 10 s, so Noto is still active when the tooltip is read just below.
        player.addEffect(new MobEffectInstance(Samurai.NOTO, 200));
        // Noto focus: casts at 1/1.25 of their time; reckless halves Bushido; mastery raises its bonuses by half.
        assertEquals(List.of("Practice Katana", "Holds every samurai skill.",
                "Parry", "Guard for 0.4 s. A blocked melee hit is cancelled and you counter enemies in front of you for 1.5x damage.",
                "Issen", "Draw for 0.4 s, then dash 9 blocks forward, cutting every enemy in your path.",
                "Noto", "Sheathe your blade for 10 s. Your next attack or skill deals 1.75x damage.",
                "Tenko", "Aim for 0.4 s, then thrust 3.5x your reach forward, hitting every enemy in the line.",
                "Shinto Mekkyaku", "For 10 s, each basic hit heals you for 8% of your melee power.",
                "Bushido", "For 5 s gain +12% attack damage, +12% attack speed, +12% movement speed, +12 critical chance and +12 critical damage.",
                "Full Moon", "Wind up for 0.6 s, then cut a 150 degree arc reaching 2.5x your reach."), lines(Samurai.PRACTICE.get(), player));
    }

    @Test
    void katanaTooltipsShowPassivesAndFollowAReload() throws Exception {
        // "1.5x damage." runs straight into "Ignite", so the katana passive follows the Parry
        // lines. The -20% comes from ignite_armor_reduction 0.2 in equipment.json.
        shows(KatanaVariants.DAWN.get(), player, "Parry\nGuard for 0.3 s", "1.5x damage.\nIgnite\nSets the target alight: -20% armor and +10% damage taken.");
        shows(KatanaVariants.ONI.get(), other, "Berserk\nEach stack grants +5% attack damage, +5% attack speed and +5% movement speed.");
        // Only the Practice Katana carries the "Holds every samurai skill." line.
        for (var item : List.of(Samurai.KATANA.get(), KatanaVariants.IRON.get(), KatanaVariants.ONI.get()))
            assertFalse(text(item, player).contains("Holds every"), item.toString());
        // 0.2 becomes 0.125, which the tooltip must show as -12.5%.
        override("samurai_weapons/equipment.json", "\"ignite_armor_reduction\": 0.2", "\"ignite_armor_reduction\": 0.125");
        // Only the attack speed key changes, so Oni keeps +5% attack damage next to +7% attack
        // speed.
        override("samurai_weapons/equipment.json", "\"berserk_attack_speed_per_stack\": 0.05", "\"berserk_attack_speed_per_stack\": 0.07");
        override("spell/parry_counter.json", "1.5", "2.25");
        override("spell/shinto_heal.json", "0.08", "0.125");
        // Tooltips are rendered after this reload, with no restart; clear() restores the packaged
        // data afterwards.
        host.server.reloadResources();
        shows(KatanaVariants.DAWN.get(), player, "-12.5% armor and +10% damage");
        shows(KatanaVariants.ONI.get(), other, "+5% attack damage, +7% attack speed");
        // Checked on other, which has no unlocked nodes, so 2.25x and 12.5% can only come from the
        // overridden spell files.
        shows(Samurai.PRACTICE.get(), other, "for 2.25x damage", "heals you for 12.5% of");
    }

    @Test
    void samuraiSetBonusLinesAreRewritten() {
        // Index 0 is the helmet, 1 the chestplate and 3 the boots, as the tooltip names below
        // show.
        var crimson = SamuraiArmor.SETS.get("crimson_moon");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(crimson.get(0).get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(crimson.get(1).get()));
        var stack = new ItemStack(crimson.get(0).get());
        // The raw components are kept so the style of each line can be checked as well as its
        // text.
        var worn = stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
        assertEquals(List.of("Crimson Moon Helmet", "(2) Set bonus: ", " +10% Critical Damage",
                "(4) Set bonus: Crimson Moon: the full set empowers your samurai skills."), worn.stream().map(Component::getString).toList());
        // With two pieces worn, the "(2) Set bonus: " header (index 1) is gray and the "(4)"
        // header (index 3) is not.
        assertEquals(List.of(true, false), List.of(worn.get(1).getStyle().formats().contains(ChatFormatting.GRAY),
                worn.get(3).getStyle().formats().contains(ChatFormatting.GRAY)), "two pieces worn");
        // other wears nothing, yet its lines are still rewritten; the rewrite needs a player, not
        // worn pieces.
        assertEquals(List.of("Black Oni Chestplate", "(2) Set bonus: ", " +5% Attack Damage",
                "(4) Set bonus: Black Oni: the full set hardens your resolve in battle."), lines(SamuraiArmor.SETS.get("black_oni").get(1).get(), other));
        // With a null player, the stock " +10 Critical Damage" (no %) and an empty four-piece text
        // remain.
        assertEquals(List.of("Crimson Moon Boots", "(2) Set bonus: ", " +10 Critical Damage", "(4) Set bonus: "), lines(crimson.get(3).get(), null),
                "without a player the stock text stays");
    }

    @Test
    void samuraiTreeLinksAreDrawnBothWays() {
        // Two one-way links lead into the samurai tree; the third is a bidirectional link between
        // class ids.
        var added = List.of(new Category.Connection("skill_tree_rpgs:class_root", "samurai_rpg:tree_root", false),
                new Category.Connection("samurai_rpg:tree_root", "samurai_rpg:katana", false),
                new Category.Connection("skill_tree_rpgs:class_root", "skill_tree_rpgs:class_other", true));
        // The links exist only while the screen opens and are removed right after, so they must
        // have been copied into the screen's lines at open.
        tree().connections().addAll(added);
        tree().openScreen(player);
        tree().connections().removeAll(added);
        host.tick();
        var lines = SkillsScreen.open.lines;
        // The 29 links of the samurai tree, then the added ones.
        assertEquals(32, lines.size());
        // Every samurai tree link is drawn both ways.
        assertTrue(lines.subList(0, 29).stream().allMatch(line -> line.bothWays() && line.to().startsWith("samurai_rpg:tree_")));
        // The three added links follow in insertion order, with their direction kept as given.
        assertEquals(added.stream().map(link -> new SkillsScreen.Line(link.skillAId(), link.skillBId(), link.bidirectional())).toList(), lines.subList(29, 32));
        // Indices 29 and 30 are the one-way links; the bidirectional one at 31 gets no arrow head.
        assertEquals(lines.subList(29, 31), SkillsScreen.open.arrows, "only the one-way links get arrow heads");
    }
}
