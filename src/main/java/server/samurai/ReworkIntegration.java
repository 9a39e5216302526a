/*
 * Wires the samurai skills rework into the server. One part adds a built-in data pack whose folder
 * depends on whether the mrpgc skill tree mod is loaded with its changes enabled. At login, a
 * player's skill data first has legacy IDs rewritten. Then a one-time tree cleanup runs, followed
 * by a one-time rework that moves earned samurai points into class skills and resets and locks the
 * samurai category. Flags in the PlayerPersisted compound stop the one-time steps from repeating,
 * and each one stores a snapshot before it changes anything.
 */
package server.samurai;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.puffish.skillsmod.api.SkillsAPI;

public final class ReworkIntegration {
    public static void register(IEventBus bus) {
        // LOWEST priority makes both listeners run after others at higher priority on their buses.
        bus.addListener(EventPriority.LOWEST, ReworkIntegration::packs);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ReworkIntegration::login);
    }

    static void packs(AddPackFindersEvent event) {
        // Only server data packs are touched; the pack is always active and placed at the top, so
        // its data takes precedence over packs below it.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        var layout = usesMrpgLayout() ? "mrpg" : "core";
        event.addPackFinders(
                Samurai.id("rework/" + layout),
                PackType.SERVER_DATA,
                Component.literal("Samurai \u2014 RPG Series Skills"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);
    }

    /**
     * Reads the static tweaksConfig.value.disable_mrpgc_skilltree_changes field by reflection; the
     * mrpg layout applies when the mod is loaded and that flag is false. Any reflective failure
     * becomes an IllegalStateException that escapes into pack discovery.
     */
    public static boolean usesMrpgLayout() {
        if (!ModList.get().isLoaded("mrpgc_skill_tree")) {
            return false;
        }
        try {
            var addon = Class.forName("com.mrpgc_skill_tree.MRPGCSkillTreeAddOn");
            var tweaksConfig = addon.getField("tweaksConfig").get(null);
            var tweaks = tweaksConfig.getClass().getField("value").get(tweaksConfig);
            return !tweaks.getClass().getField("disable_mrpgc_skilltree_changes").getBoolean(tweaks);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read installed MRPG tree layout preference", exception);
        }
    }

    static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            migrate(player);
        }
    }

    public static void migrate(ServerPlayer player) {
        var snapshot = new CompoundTag();
        SkillsAPI.exportPlayerData(player, snapshot);
        // Skill data is imported back only when the legacy rewrite changed something.
        var migrated = (CompoundTag) LegacyIds.migrate(snapshot);
        if (!snapshot.equals(migrated)) {
            SkillsAPI.importPlayerData(player, migrated);
        }
        // getCompound returns a detached empty compound when the key is absent, which is why both
        // migration steps put it back after setting their flags.
        var persisted = player.getPersistentData().getCompound("PlayerPersisted");
        // Runs before the rework flag check, so the tree cleanup applies even to players already
        // reworked.
        migrateTree(player, persisted);
        if (persisted.getBoolean("server_samurai_rework_v2")) {
            return;
        }
        var categoryHandle = SkillsAPI.getCategory(Samurai.id("samurai"));
        var classCategoryHandle = SkillsAPI.getCategory(ResourceLocation.parse("skill_tree_rpgs:class_skills"));
        // Returns without setting the flag, so the rework is retried at the next login when either
        // category is missing.
        if (categoryHandle.isEmpty() || classCategoryHandle.isEmpty()) {
            return;
        }
        var category = categoryHandle.get();
        var classCategory = classCategoryHandle.get();
        var earned = category.getPointsTotal(player);

        // Cleanup happens after a snapshot so the original data remains inspectable.
        var before = new CompoundTag();
        SkillsAPI.exportPlayerData(player, before);
        persisted.put("server_samurai_before_rework", before);

        var source = Samurai.id("legacy_migration");
        // Taking the max keeps reruns from stacking or lowering the grant; e.g. earned 12 and an
        // existing 5 set the source to 12.
        classCategory.setPoints(player, source, Math.max(classCategory.getPoints(player, source), earned));
        category.resetSkills(player);
        // Every samurai point source is set to zero rather than removed.
        category.streamPointsSources(player).toList().forEach(entry -> category.setPoints(player, entry, 0));
        category.lock(player);
        persisted.putBoolean("server_samurai_rework_v2", true);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    static void migrateTree(ServerPlayer player, CompoundTag persisted) {
        if (persisted.getBoolean("server_samurai_tree_v6")) {
            return;
        }
        var data = new CompoundTag();
        SkillsAPI.exportPlayerData(player, data);
        // Copied because data is edited in place by removeIf below; storing it directly would put
        // the cleaned data in the backup.
        persisted.put("server_samurai_before_tree_v6", data.copy());
        var categories = data.getCompound("categories");
        // Drop samurai skills unlocked in the shared trees, except the tree_ entries.
        for (var category : List.of("class_skills", "weapon_skills")) {
            // Missing categories or lists yield detached empty tags, so nothing is removed for
            // them. Entries starting with samurai_rpg:tree_ survive; other samurai_rpg: entries
            // are dropped.
            categories.getCompound("skill_tree_rpgs:" + category).getList("unlocked_skills", Tag.TAG_STRING)
                    .removeIf(tag -> tag.getAsString().startsWith("samurai_rpg:")
                            && !tag.getAsString().startsWith("samurai_rpg:tree_"));
        }
        // Imports even when nothing was removed, then sets the flag so this runs once per player.
        SkillsAPI.importPlayerData(player, data);
        persisted.putBoolean("server_samurai_tree_v6", true);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }
}
