// Stand-in for Puffish Skills' public API: categories, reward types and each player's data as NBT.
package net.puffish.skillsmod.api;

import java.util.Optional;
import java.util.function.BiFunction;

import com.google.gson.JsonObject;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.reward.Reward;

public final class SkillsAPI {
    private SkillsAPI() {}

    public static Optional<Category> getCategory(ResourceLocation id) { return Optional.ofNullable(SkillsMod.categories().get(id)); }

    /** A reward type that data names as "type"; the factory gets the reward's "data" and a unique reward id. */
    public static void registerReward(ResourceLocation type, BiFunction<JsonObject, ResourceLocation, Reward> factory) {
        SkillsMod.registerReward(type, factory);
    }

    /** Writes {categories:{<id>:{unlocked_skills:[...], points:{<source>:<n>}, locked:<bool>}}}. */
    public static void exportPlayerData(ServerPlayer player, CompoundTag tag) {
        var categories = new CompoundTag();
        SkillsMod.states(player).forEach((id, state) -> {
            var unlocked = new ListTag();
            state.unlocked.forEach(skill -> unlocked.add(StringTag.valueOf(skill)));
            var points = new CompoundTag();
            state.points.forEach((source, amount) -> points.putInt(source.toString(), amount));
            var category = new CompoundTag();
            category.put("unlocked_skills", unlocked);
            category.put("points", points);
            category.putBoolean("locked", state.locked);
            categories.put(id.toString(), category);
        });
        tag.put("categories", categories);
    }

    /** Replaces the player's data with the exported form, then grants and takes rewards to match. */
    public static void importPlayerData(ServerPlayer player, CompoundTag tag) {
        var states = SkillsMod.states(player);
        states.clear();
        var categories = tag.getCompound("categories");
        for (var key : categories.getAllKeys()) {
            var category = categories.getCompound(key);
            var state = new Category.State();
            for (var skill : category.getList("unlocked_skills", Tag.TAG_STRING)) state.unlocked.add(skill.getAsString());
            var points = category.getCompound("points");
            for (var source : points.getAllKeys()) state.points.put(ResourceLocation.parse(source), points.getInt(source));
            state.locked = category.getBoolean("locked");
            states.put(ResourceLocation.parse(key), state);
        }
        for (var category : SkillsMod.categories().values()) category.update(player);
    }
}
