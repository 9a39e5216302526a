// Stand-in for Puffish Skills' mod core: the categories loaded from data, each player's category state, the reward
// types and the show-category payload.
//
// Data layout: each file data/<ns>/puffish_skills/categories/<name>.json adds to the category its "category" field
// names (default <ns>:<name>); the files of one category join in file id order:
//   {"category": "<category id>",
//    "definitions": {"<definition id>": {"description": "text" | {"text": "..."} | {"translate": "<key>"},
//                                        "rewards": [{"type": "<reward type>", "data": {...}}]}},
//    "skills": {"<skill id>": "<definition id>"},
//    "connections": [{"a": "<skill id>", "b": "<skill id>", "bidirectional": false}]}
// Files in the namespace of a mod that is not loaded are left out, as that mod's data would not be there.
package net.puffish.skillsmod;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiFunction;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.client.gui.SkillsScreen;
import net.puffish.skillsmod.client.network.packets.in.ShowCategoryInPacket;
import net.puffish.skillsmod.reward.builtin.AttributeReward;
import net.puffish.skillsmod.server.network.packets.out.ShowCategoryOutPacket;

public final class SkillsMod {
    public static final String ID = "puffish_skills";
    private static final Map<ResourceLocation, BiFunction<JsonObject, ResourceLocation, Reward>> REWARDS = new HashMap<>();
    private static final Map<UUID, Map<ResourceLocation, Category.State>> PLAYERS = new HashMap<>();
    private static Map<ResourceLocation, Category> categories = Map.of();
    private static MinecraftServer server;
    private static boolean hooked;

    private SkillsMod() {}

    /** The host calls this with puffish_skills loaded, once the server exists and before its first data load. */
    public static void start(MinecraftServer server) {
        SkillsMod.server = server;
        categories = Map.of();
        PLAYERS.clear();
        registerReward(ResourceLocation.fromNamespaceAndPath(ID, "attribute"), AttributeReward::parse);
        if (!PayloadRegistrar.PLAY_TO_CLIENT.containsKey(ShowCategoryOutPacket.TYPE.id()))
            new PayloadRegistrar("1").playToClient(ShowCategoryOutPacket.TYPE,
                    StreamCodec.<RegistryFriendlyByteBuf, CustomPacketPayload>of(
                            (buf, packet) -> ((ShowCategoryOutPacket) packet).write(buf), ShowCategoryInPacket::read),
                    (packet, context) -> SkillsScreen.show((ShowCategoryInPacket) packet));
        if (hooked) return;
        hooked = true;
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, SkillsMod::listeners);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, SkillsMod::login);
    }

    public static Map<ResourceLocation, Category> categories() { return categories; }

    /** The player's state in each category it has touched, by category id. */
    public static Map<ResourceLocation, Category.State> states(ServerPlayer player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), key -> new HashMap<>());
    }

    public static void registerReward(ResourceLocation type, BiFunction<JsonObject, ResourceLocation, Reward> factory) {
        REWARDS.put(type, factory);
    }

    public static BiFunction<JsonObject, ResourceLocation, Reward> reward(ResourceLocation type) {
        var factory = REWARDS.get(type);
        if (factory == null) throw new IllegalArgumentException("Unknown reward type " + type);
        return factory;
    }

    static void listeners(AddReloadListenerEvent event) {
        if (ModList.get().isLoaded(ID)) event.addListener(new Loader());
    }

    /** A joining player gets the rewards of the skills it has unlocked. */
    static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (ModList.get().isLoaded(ID) && event.getEntity() instanceof ServerPlayer player)
            for (var category : categories.values()) category.update(player);
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        Loader() { super(new Gson(), "puffish_skills/categories"); }

        /** Reads every category first (a bad file fails the reload, keeping the old ones), then disposes the old
         *  rewards and updates the online players with the new ones. */
        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
            var loaded = new TreeMap<ResourceLocation, Category>();
            for (var entry : new TreeMap<>(files).entrySet()) {
                if (!ModList.get().isLoaded(entry.getKey().getNamespace())) continue;
                var json = entry.getValue().getAsJsonObject();
                var id = json.has("category") ? ResourceLocation.parse(json.get("category").getAsString()) : entry.getKey();
                loaded.computeIfAbsent(id, Category::new).read(json);
            }
            if (server != null) for (var category : categories.values()) category.dispose(new RewardDisposeContext(server));
            categories = loaded;
            if (server != null)
                for (var player : server.getPlayerList().getPlayers()) for (var category : loaded.values()) category.update(player);
        }
    }
}
