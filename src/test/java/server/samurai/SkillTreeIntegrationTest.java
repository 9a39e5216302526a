/*
 * Starts a host with Puffish Skills, Skill Tree RPGs and the MRPG add-on, after setting the
 * add-on's flag that turns its tree changes off. Tests act as play does: joining, logging in with
 * saved skill data, using the samurai book and reloading data with resource overrides. They read
 * results back from exported skill data, the passive spell containers and the ShowCategory packet
 * the book sends. After each test the overrides are cleared and resources reloaded, so an
 * overridden data file does not reach the next test. Every player a test joins is removed before
 * that test ends.
 */
package server.samurai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mrpgc_skill_tree.MRPGCSkillTreeAddOn;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.network.packets.in.ShowCategoryInPacket;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.container.SpellContainerSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 19 and 20 with Puffish Skills, Skill Tree RPGs and the MRPG add-on (its tree changes off), without Critical Strike. */
class SkillTreeIntegrationTest {
    /**
     * CLASS is the category the book opens and the tree nodes live in; TREE is the data path of
     * the samurai tree category file that tests override.
     */
    static final String CLASS = "skill_tree_rpgs:class_skills", TREE = "data/samurai_rpg/puffish_skills/categories/samurai_tree.json";
    /**
     * Source id under which points moved from the legacy category are credited in the class
     * category.
     */
    static final ResourceLocation MOVED = Samurai.id("legacy_migration");
    static Host host;

    @BeforeAll
    static void start() {
        // Set before the host starts so the core layout's pack is the one loaded; the pack test
        // flips it and restores it.
        MRPGCSkillTreeAddOn.tweaksConfig.value.disable_mrpgc_skilltree_changes = true;
        host = Host.start(Set.of("puffish_skills", "skill_tree_rpgs", "mrpgc_skill_tree"), false);
    }

    @AfterEach
    void restore() {
        // Runs after every test; the reload is needed so dropping the overrides also takes effect
        // in the loaded data.
        host.server.resources().overrides.clear();
        host.server.reloadResources();
    }

    static Category classes() { return SkillsAPI.getCategory(ResourceLocation.parse(CLASS)).orElseThrow(); }
    /**
     * True when any passive spell the player holds is the tree spell for this node, e.g. node
     * "flow" checks tree_flow.
     */
    static boolean passive(ServerPlayer p, String node) { return SpellContainerSource.passiveSpellsOf(p).stream().anyMatch(h -> h.is(Samurai.id("tree_" + node))); }
    /**
     * Formats a number the way descriptions show it: four decimals at most, rounded half up,
     * trailing zeros dropped. For example, 0.15 * 100 gives "15" and 1.23456 gives "1.2346".
     */
    static String n(double value) { return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }
    /**
     * Reads the first modifier of the node's tree spell from the overworld's spell registry, so
     * expected text follows the loaded data.
     */
    static Spell.Modifier modifier(String node) { return SpellRegistry.from(host.server.overworld()).getHolder(Samurai.id("tree_" + node)).orElseThrow().value().modifiers.getFirst(); }

    /**
     * Removes and re-adds the same player object, so login handling runs again on data already in
     * memory.
     */
    static void relog(ServerPlayer p) {
        host.server.getPlayerList().remove(p);
        host.server.getPlayerList().placeNewPlayer(p);
    }

    /**
     * Snapshot of the player's skill data in the form importPlayerData reads back.
     */
    static CompoundTag data(ServerPlayer p) {
        var tag = new CompoundTag();
        SkillsAPI.exportPlayerData(p, tag);
        return tag;
    }

    /**
     * Returns the stored list itself, so adding to it changes the CompoundTag passed in, as the
     * migration test does before re-importing.
     */
    static ListTag unlocked(CompoundTag data, String category) { return data.getCompound("categories").getCompound(category).getList("unlocked_skills", Tag.TAG_STRING); }
    static List<String> unlocked(ServerPlayer p, String category) { return unlocked(data(p), category).stream().map(Tag::getAsString).toList(); }

    /**
     * Builds a category entry in the saved-data layout: an unlocked_skills list of string ids.
     */
    static CompoundTag skills(String... ids) {
        var list = new ListTag();
        for (var id : ids) list.add(StringTag.valueOf(id));
        var tag = new CompoundTag();
        tag.put("unlocked_skills", list);
        return tag;
    }

    /**
     * Reads a classpath resource as UTF-8, so tests can edit the shipped file instead of writing a
     * copy.
     */
    static String resource(String path) {
        try (var in = SkillTreeIntegrationTest.class.getClassLoader().getResourceAsStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Uses the book server-side from slot 0, requires the last packet sent to go to this player,
     * and decodes it as the class category screen. Returns that packet's node-to-description map.
     */
    static Map<String, String> show(ServerPlayer p) {
        p.getInventory().items.set(0, new ItemStack(Samurai.BOOK.get()));
        assertEquals(InteractionResult.CONSUME, Samurai.BOOK.get().use(p.level(), p, InteractionHand.MAIN_HAND).getResult());
        var sent = host.server.network().sent.getLast();
        assertEquals(p.getUUID(), sent.player());
        var packet = ShowCategoryInPacket.read(new RegistryFriendlyByteBuf(sent.bytes(), host.server.registryAccess()));
        assertEquals(CLASS, packet.category().toString());
        return packet.descriptions();
    }

    @Test
    void samuraiBookOpensClassSkillsAndSucceedsOnBothSides() {
        var p = host.join("Reader", false);
        assertTrue(show(p).containsKey("samurai_tree_root"));
        // Removed before the client-side use, so the unchanged packet count can only show that the
        // client path sends nothing.
        host.server.getPlayerList().remove(p);
        var level = new ClientLevel(host.server.overworld());
        var client = new LocalPlayer(level);
        client.getInventory().items.set(0, new ItemStack(Samurai.BOOK.get()));
        int before = host.server.network().sent.size();
        assertEquals(InteractionResult.SUCCESS, Samurai.BOOK.get().use(level, client, InteractionHand.MAIN_HAND).getResult());
        assertEquals(before, host.server.network().sent.size());
    }

    @Test
    void reworkPackOfTheChosenLayoutIsAddedAtTheTop() {
        // The core rework pack must be the last pack in the list.
        assertEquals("rework/core/", host.server.resources().packs().getLast());
        assertTrue(classes().skills().containsKey("samurai_rpg:tree_root"));
        // Switching the add-on's changes on must make the finder offer the MRPG layout instead;
        // the finally block restores the flag because the config is static.
        MRPGCSkillTreeAddOn.tweaksConfig.value.disable_mrpgc_skilltree_changes = false;
        try {
            // Only server data gets a pack; the client-resources event must find none.
            var found = host.modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA)).found;
            assertEquals(List.of("rework/mrpg"), found.stream().map(AddPackFindersEvent.Found::path).toList());
            assertEquals(Pack.Position.TOP, found.getFirst().position());
            assertTrue(found.getFirst().alwaysActive());
            assertTrue(host.modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).found.isEmpty());
        } finally {
            MRPGCSkillTreeAddOn.tweaksConfig.value.disable_mrpgc_skilltree_changes = true;
        }
    }

    @Test
    void loginRewritesOldIdsDropsSharedSamuraiSkillsAndMovesLegacyPointsOnce() {
        var player = new ServerPlayer(host.server, host.server.overworld(), "Veteran");
        var saved = new CompoundTag();
        var categories = new CompoundTag();
        saved.put("categories", categories);
        // Saved data mixes an old-namespace tree id, a shared samurai skill and the class root.
        categories.put(CLASS, skills("server_samurai:tree_flow", "samurai_rpg:issen", "skill_tree_rpgs:class_root"));
        categories.put("skill_tree_rpgs:weapon_skills", skills("samurai_rpg:tenko"));
        var legacy = skills("server_samurai:noto");
        var points = new CompoundTag();
        points.putInt("server_samurai:kills", 5);
        legacy.put("points", points);
        // A legacy category in the old namespace holding 5 points from the kills source.
        categories.put("server_samurai:samurai", legacy);
        SkillsAPI.importPlayerData(player, saved);
        host.server.getPlayerList().placeNewPlayer(player);
        // Login rewrites tree_flow to the current namespace, drops issen and keeps class_root in
        // order.
        assertEquals(List.of("samurai_rpg:tree_flow", "skill_tree_rpgs:class_root"), unlocked(player, CLASS));
        // Tenko is dropped from the weapon category as well.
        assertEquals(List.of(), unlocked(player, "skill_tree_rpgs:weapon_skills"));
        assertTrue(passive(player, "flow"));
        // Until a category with the legacy id is loaded, nothing is moved.
        assertEquals(0, classes().getPoints(player, MOVED), "no legacy category loaded yet");

        // An empty category file is enough to define samurai_rpg:samurai, so the next login finds
        // the legacy points.
        host.server.resources().overrides.put("data/samurai_rpg/puffish_skills/categories/samurai.json", "{}");
        host.server.reloadResources();
        relog(player);
        // The 5 kills points now sit in the class category under MOVED, and the old category is
        // emptied and locked.
        assertEquals(5, classes().getPoints(player, MOVED));
        var old = SkillsAPI.getCategory(Samurai.id("samurai")).orElseThrow();
        assertEquals(0, old.getPointsTotal(player));
        assertEquals(List.of(), unlocked(player, "samurai_rpg:samurai"));
        assertTrue(data(player).getCompound("categories").getCompound("samurai_rpg:samurai").getBoolean("locked"));

        // Gives the old category 9 points and re-adds issen, then logs in again. Neither change is
        // undone, and MOVED stays at 5, so migration and dropping happen only once per player.
        old.setPoints(player, Samurai.id("kills"), 9);
        var again = data(player);
        unlocked(again, CLASS).add(StringTag.valueOf("samurai_rpg:issen"));
        SkillsAPI.importPlayerData(player, again);
        relog(player);
        assertEquals(5, classes().getPoints(player, MOVED), "moved once");
        assertTrue(unlocked(player, CLASS).contains("samurai_rpg:issen"), "dropped once");
        host.server.getPlayerList().remove(player);
    }

    @Test
    void disposingTreeRewardsDropsTheirContainersFromEveryOnlinePlayer() {
        // Two players show that removal reaches every online player, not just one.
        var players = List.of(host.join("Aki", false), host.join("Ben", false));
        for (var p : players) assertTrue(classes().unlock(p, "samurai_rpg:tree_discipline"));
        assertTrue(players.stream().allMatch(p -> passive(p, "discipline")));
        // A tree file with only a category has no nodes, so the reload disposes the discipline
        // reward for both players.
        host.server.resources().overrides.put(TREE, "{\"category\": \"" + CLASS + "\"}");
        host.server.reloadResources();
        assertTrue(players.stream().noneMatch(p -> passive(p, "discipline")));
        // Restoring the data brings the passives back, because the unlocks themselves were kept.
        host.server.resources().overrides.clear();
        host.server.reloadResources();
        assertTrue(players.stream().allMatch(p -> passive(p, "discipline")), "the nodes are still unlocked");
        players.forEach(host.server.getPlayerList()::remove);
    }

    /**
     * Builds the expected discipline text from TreeData, so the assertion follows the data file,
     * including after it is edited below.
     */
    static String discipline() {
        return "For " + n(TreeData.value("discipline_duration")) + " s gain +" + n(TreeData.value("discipline_speed") * 100) + "% movement speed and take "
                + n(TreeData.value("discipline_reduction") * 100) + "% less damage.\nTrigger: Cast Issen, Tenko, Full Moon or a parry counter\nCooldown: "
                + n(TreeData.value("discipline_cooldown")) + " s";
    }

    @Test
    void classSkillsScreenWritesLiveTreeDescriptionsAndKeepsCustomisedOnes() {
        var player = host.join("Reader", false);
        var shown = show(player);
        assertEquals(discipline(), shown.get("samurai_tree_discipline"));
        // The trigger count shown is one less than third_attack_count; with a count of 3 the text
        // ends "2 basic attacks in a row".
        assertTrue(shown.get("samurai_tree_heated_blade").endsWith("Trigger: " + ((int) TreeData.value("third_attack_count") - 1) + " basic attacks in a row"));
        assertEquals("+" + n(modifier("issen_mastery").range_add) + " blocks Issen dash distance.", shown.get("samurai_tree_issen_mastery"));
        assertEquals("+" + n(modifier("tenko_mastery").power_modifier.power_multiplier * 100) + "% Tenko damage.", shown.get("samurai_tree_tenko_mastery"));
        assertEquals("Tenko cooldown reduced by " + n(modifier("tenko_agility").cooldown_duration_deduct) + " s.", shown.get("samurai_tree_tenko_agility"));
        assertEquals("+1 Attack Damage\n+2 Max Health", shown.get("samurai_tree_root"));
        assertEquals("While holding a sword:\n+1 Attack Damage\n+10% Attack Speed", shown.get("samurai_tree_katana"));
        assertEquals("At or below half health:\n+2 Armor\n+10% Attack Damage", shown.get("samurai_tree_sunset"));
        assertEquals("Requires Critical Strike.", shown.get("samurai_tree_sunrise"));
        assertEquals("The start of every class.", shown.get("class_root"));

        // Edits the shipped nodes file: the first discipline_duration number becomes 7.
        var nodes = resource("data/samurai_rpg/samurai_tree/nodes.json");
        host.server.resources().overrides.put("data/samurai_rpg/samurai_tree/nodes.json",
                nodes.replaceFirst("\"discipline_duration\": [0-9.]+", "\"discipline_duration\": 7"));
        // Replaces the flow node's translated description with a literal string in the tree file.
        host.server.resources().overrides.put(TREE, resource("rework/core/" + TREE).replace(
                "{\"translate\": \"skill.samurai_rpg.tree_flow.desc\"}", "\"Roll like water\""));
        host.server.reloadResources();
        shown = show(player);
        // TreeData must reflect the reloaded value, and the generated text must follow it.
        assertEquals(7, TreeData.value("discipline_duration"));
        assertEquals(discipline(), shown.get("samurai_tree_discipline"));
        // A literal description is kept as written rather than regenerated.
        assertEquals("Roll like water", shown.get("samurai_tree_flow"));
        host.server.getPlayerList().remove(player);
    }
}
