/*
 * Loads the skill-tree numbers from the datapack's samurai_tree nodes.json, validates them, and
 * publishes them as one immutable map that TreeCombat reads through value. On each datapack sync
 * the server sends the map to players as JSON in a Sync packet. The client parses it the same way
 * and swaps its own copy, so both sides use the same numbers.
 */
package server.samurai;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class TreeData {
    static final Gson GSON = new Gson();
    /**
     * The map is replaced as a whole and never changed in place, and volatile makes each new map
     * visible to other threads.
     */
    public static volatile Map<String, Double> values = Map.of();
    /**
     * A missing key reads as 0, which the TreeCombat formulas treat as no bonus.
     */
    public static double value(String key) { return values.getOrDefault(key, 0.0); }
    static Map<String, Double> parse(String text) {
        var json = JsonParser.parseString(text).getAsJsonObject(); var out = new HashMap<String, Double>();
        for (var entry : json.entrySet()) {
            double value = entry.getValue().getAsDouble();
            // Every entry must be a finite number from 0 to 1000, and a non-numeric entry fails in
            // getAsDouble.
            if (!Double.isFinite(value) || value < 0 || value > 1000) throw new JsonParseException("Invalid Samurai tree value: " + entry.getKey());
            out.put(entry.getKey(), value);
        }
        // These keys are used as 1 minus the value or as a multiplier, so each must be present and
        // at most 1.
        for (var key : List.of("discipline_reduction", "noto_reduction", "shinto_debuff_reduction", "tenko_armor_ignore", "issen_refund", "reckless_duration", "sunrise_health")) if (!out.containsKey(key) || out.get(key) > 1) throw new JsonParseException("Invalid fraction: " + key);
        // A missing third_attack_count reads as 0 and is rejected. heated_blade_duration defaults
        // to 2 seconds, which ticks turns into 40.
        if (out.getOrDefault("third_attack_count", 0.0) < 1) throw new JsonParseException("third_attack_count must be >= 1"); out.putIfAbsent("heated_blade_duration", 2.0); return Map.copyOf(out);
    }
    public static void register(IEventBus bus) {
        // Client packets are parsed on the main thread through enqueueWork and go through the same
        // validation as the server.
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1").playToClient(Sync.TYPE, Sync.CODEC, (packet, context) -> context.enqueueWork(() -> values = parse(packet.json))));
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(new SimpleJsonResourceReloadListener(GSON, "samurai_tree") {
            @Override protected void apply(Map<ResourceLocation, JsonElement> loaded, ResourceManager manager, ProfilerFiller profiler) {
                var json = loaded.get(Samurai.id("nodes")); if (json == null) throw new JsonParseException("Missing Samurai tree nodes.json");
                // After the first load, a reload that drops any key already present is rejected,
                // so the previous values stay in place.
                var parsed = parse(json.toString()); if (!values.isEmpty() && !parsed.keySet().containsAll(values.keySet())) throw new JsonParseException("Missing Samurai tree values");
                values = parsed;
            }
        }));
        // A sync for one joining player goes only to that player; a null player means a reload,
        // which goes to everyone online.
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, event -> { var packet = new Sync(GSON.toJson(values)); if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), packet); else event.getPlayerList().getPlayers().forEach(player -> PacketDistributor.sendToPlayer(player, packet)); });
    }
    public record Sync(String json) implements CustomPacketPayload {
        /**
         * The JSON is limited to 16384 characters on write and on read, so a larger config fails
         * to encode.
         */
        public static final Type<Sync> TYPE = new Type<>(Samurai.id("tree_data")); public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of((buffer, packet) -> buffer.writeUtf(packet.json, 16384), buffer -> new Sync(buffer.readUtf(16384)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
