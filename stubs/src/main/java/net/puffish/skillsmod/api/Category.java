// Stand-in for Puffish Skills' category: one loaded category (skill definitions, skills, connections) and the state
// each player has in it (points by source, unlocked skills, lock).
package net.puffish.skillsmod.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.config.skill.SkillDefinitionConfig;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;
import net.puffish.skillsmod.server.network.packets.out.ShowCategoryOutPacket;

public class Category {
    /** A link between two skills, one way (first to second) unless bidirectional. */
    public record Connection(String skillAId, String skillBId, boolean bidirectional) {}

    /** One player's state in one category. */
    public static final class State {
        public final Set<String> unlocked = new LinkedHashSet<>();
        public final Map<ResourceLocation, Integer> points = new LinkedHashMap<>();
        public boolean locked;
    }

    private static final State NONE = new State();

    private final ResourceLocation id;
    private final Map<String, SkillDefinitionConfig> definitions = new LinkedHashMap<>();
    /** Skill id to the id of its definition. */
    private final Map<String, String> skills = new LinkedHashMap<>();
    private final List<Connection> connections = new ArrayList<>();

    public Category(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }
    public Collection<SkillDefinitionConfig> definitions() { return definitions.values(); }
    public Map<String, String> skills() { return skills; }
    public List<Connection> connections() { return connections; }

    /** Adds one data file's definitions, skills and connections (the layout is described in SkillsMod). */
    public void read(JsonObject json) {
        if (json.has("definitions")) for (var entry : json.getAsJsonObject("definitions").entrySet()) {
            var data = entry.getValue().getAsJsonObject();
            var rewards = new ArrayList<SkillRewardConfig>();
            if (data.has("rewards")) for (var element : data.getAsJsonArray("rewards")) {
                var reward = element.getAsJsonObject();
                var rewardId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + entry.getKey() + "/" + rewards.size());
                rewards.add(new SkillRewardConfig(SkillsMod.reward(ResourceLocation.parse(reward.get("type").getAsString()))
                        .apply(reward.getAsJsonObject("data"), rewardId)));
            }
            definitions.put(entry.getKey(), new SkillDefinitionConfig(entry.getKey(), text(data.get("description")), List.copyOf(rewards)));
        }
        if (json.has("skills"))
            for (var entry : json.getAsJsonObject("skills").entrySet()) skills.put(entry.getKey(), entry.getValue().getAsString());
        if (json.has("connections")) for (var element : json.getAsJsonArray("connections")) {
            var connection = element.getAsJsonObject();
            connections.add(new Connection(connection.get("a").getAsString(), connection.get("b").getAsString(),
                    connection.has("bidirectional") && connection.get("bidirectional").getAsBoolean()));
        }
    }

    /** "text", {"text": "..."} or {"translate": "<key>"}. */
    private static Component text(JsonElement json) {
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        var object = json.getAsJsonObject();
        return object.has("translate") ? Component.translatable(object.get("translate").getAsString())
                : Component.literal(object.get("text").getAsString());
    }

    private State state(ServerPlayer player) { return SkillsMod.states(player).getOrDefault(id, NONE); }
    private State edit(ServerPlayer player) { return SkillsMod.states(player).computeIfAbsent(id, key -> new State()); }

    /** Sends the category to the player's client; nothing (null) for a locked category. */
    public ShowCategoryOutPacket openScreen(ServerPlayer player) {
        if (state(player).locked) return null;
        var packet = new ShowCategoryOutPacket(this);
        PacketDistributor.sendToPlayer(player, packet);
        return packet;
    }

    public int getPointsTotal(ServerPlayer player) {
        return state(player).points.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int getPoints(ServerPlayer player, ResourceLocation source) { return state(player).points.getOrDefault(source, 0); }
    public void setPoints(ServerPlayer player, ResourceLocation source, int amount) { edit(player).points.put(source, amount); }
    public Stream<ResourceLocation> streamPointsSources(ServerPlayer player) { return state(player).points.keySet().stream(); }
    public void lock(ServerPlayer player) { edit(player).locked = true; }

    /** Unlocks a skill and grants its rewards; false when the category is locked or the skill unknown or unlocked. */
    public boolean unlock(ServerPlayer player, String skillId) {
        var state = edit(player);
        if (state.locked || !skills.containsKey(skillId) || !state.unlocked.add(skillId)) return false;
        update(player);
        return true;
    }

    /** Locks every skill again, taking their rewards away. */
    public void resetSkills(ServerPlayer player) {
        edit(player).unlocked.clear();
        update(player);
    }

    /** Brings every reward in line with the player's unlocked skills: each gets the count of skills using it. */
    public void update(ServerPlayer player) {
        var unlocked = state(player).unlocked;
        for (var definition : definitions.values()) {
            int count = (int) unlocked.stream().filter(skill -> definition.id().equals(skills.get(skill))).count();
            for (var reward : definition.rewards()) reward.instance().update(player, count);
        }
    }

    public void dispose(RewardDisposeContext context) {
        for (var definition : definitions.values()) for (var reward : definition.rewards()) reward.instance().dispose(context);
    }
}
