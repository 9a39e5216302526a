/*
 * Holds the Samurai combat tuning numbers as one immutable record, loads them from datapack JSON
 * on server reload and mirrors them to clients. The reload listener parses skills.json into the
 * shared `values` field. On datapack sync those values are turned back into JSON and sent as a
 * Sync payload, whose client handler parses them into the same field. `bushido` turns the values,
 * scaled by `TreeCombat.bushidoPower`, into attribute modifiers when the Bushido effect is added
 * on the server. It also reapplies them to every Bushido holder after a sync to the whole player
 * list.
 */
package server.samurai;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class CombatData {
    static final Gson GSON = new Gson();
    /**
     * Arguments follow the record's component order; this is what `values` holds until the first
     * reload or sync packet replaces it.
     */
    public static final Values DEFAULT = new Values(8, 3.5, 2, 150, 180, 1.5, 0.08, 0.08, 0.08, 8, 8);
    /**
     * Written by the reload listener and by work enqueued from the packet handler; volatile makes
     * each whole replacement visible to other threads, and readers copy it to a local once per
     * use.
     */
    public static volatile Values values = DEFAULT;

    public record Values(double dashDistance, double thrustReach, double moonReach, double moonAngle, double parryAngle,
            double notoMultiplier, double attackDamage, double attackSpeed, double movementSpeed, double critChance,
            double critDamage) {}

    /**
     * The bounds are inclusive, and NaN or infinite numbers are rejected as well; for example a
     * moon_angle of 400 against max 360 throws, as does a missing key.
     */
    static double number(JsonObject object, String key, double min, double max) {
        if (!object.has(key)) throw new JsonParseException("Missing Samurai combat value: " + key);
        var number = object.get(key).getAsDouble();
        if (!Double.isFinite(number) || number < min || number > max)
            throw new JsonParseException("Invalid Samurai combat value: " + key);
        return number;
    }

    /**
     * Every key is required and the arguments must line up with the record's components; note the
     * JSON keys crit_chance_points and crit_damage_points feed critChance and critDamage. Any bad
     * key throws before a record exists, so callers that assign the result leave the old values in
     * place.
     */
    public static Values parse(JsonObject object) {
        return new Values(number(object, "dash_distance", 0, 64), number(object, "thrust_reach", 0, 16),
                number(object, "moon_reach", 0, 16), number(object, "moon_angle", 0, 360),
                number(object, "parry_angle", 0, 360), number(object, "noto_multiplier", 0, 100),
                number(object, "attack_damage", 0, 10), number(object, "attack_speed", 0, 10),
                number(object, "movement_speed", 0, 10), number(object, "crit_chance_points", 0, 1000),
                number(object, "crit_damage_points", 0, 1000));
    }

    /**
     * `names` and `numbers` are parallel arrays whose keys must match those read by parse, because
     * the client rebuilds the record from this output; a new field needs the same position in both
     * arrays and in parse.
     */
    public static JsonObject json(Values values) {
        var object = new JsonObject();
        String[] names = {"dash_distance", "thrust_reach", "moon_reach", "moon_angle", "parry_angle", "noto_multiplier",
                "attack_damage", "attack_speed", "movement_speed", "crit_chance_points", "crit_damage_points"};
        double[] numbers = {values.dashDistance, values.thrustReach, values.moonReach, values.moonAngle,
                values.parryAngle, values.notoMultiplier, values.attackDamage, values.attackSpeed,
                values.movementSpeed, values.critChance, values.critDamage};
        for (int i = 0; i < names.length; i++) object.addProperty(names[i], numbers[i]);
        return object;
    }

    /**
     * Carries the values as JSON text; the codec caps the string at 8192 characters on both write
     * and read, so longer text fails to encode.
     */
    public record Sync(String json) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(Samurai.id("combat_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of(
                (buffer, packet) -> buffer.writeUtf(packet.json, 8192), buffer -> new Sync(buffer.readUtf(8192)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(IEventBus bus) {
        // Protocol version "1", server to client only; enqueueWork runs the parse on the main
        // thread, and a malformed packet throws there without touching `values`.
        bus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1").playToClient(Sync.TYPE,
                Sync.CODEC,
                (packet, context) -> context.enqueueWork(() -> values = parse(JsonParser.parseString(packet.json)
                        .getAsJsonObject()))));
        // Reads every JSON file under the samurai_combat resource directory but uses only the
        // `Samurai.id("skills")` entry; a missing entry or a bad value throws, so the previous
        // values stay in effect.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(new SimpleJsonResourceReloadListener(GSON, "samurai_combat") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> input, ResourceManager resources,
                    ProfilerFiller profiler) {
                var skills = input.get(Samurai.id("skills"));
                if (skills == null) throw new JsonParseException("Missing samurai_rpg:samurai_combat/skills.json");
                values = parse(skills.getAsJsonObject());
            }
        }));
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
            // Built once from the current values and reused for every recipient.
            var packet = new Sync(GSON.toJson(json(values)));
            // A non-null player means a single player is being synced, so only that player gets
            // the packet; with null the whole list is synced and Bushido holders also get their
            // modifiers rebuilt from the new numbers.
            if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), packet);
            else for (var player : event.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, packet);
                if (player.hasEffect(Samurai.BUSHIDO)) bushido(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((MobEffectEvent.Added event) -> {
            // Server side only, so effects added on the client never change attributes here.
            if (event.getEffectInstance().is(Samurai.BUSHIDO) && !event.getEntity().level().isClientSide)
                bushido(event.getEntity());
        });
    }

    /**
     * Each base value is scaled by the Bushido power; for example attackDamage 0.08 with
     * multiplier 1.5 gives 0.12 as ADD_MULTIPLIED_TOTAL, which is +12% of the final attack damage.
     */
    public static void bushido(LivingEntity entity) {
        var attributes = entity.getAttributes();
        // Local snapshot so a reload in the middle of this method can't mix two records.
        var values = CombatData.values;
        double multiplier = TreeCombat.bushidoPower(entity);
        Samurai.Bushido.put(attributes, Attributes.ATTACK_DAMAGE, "attack_damage", values.attackDamage * multiplier,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        Samurai.Bushido.put(attributes, Attributes.ATTACK_SPEED, "attack_speed", values.attackSpeed * multiplier,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        Samurai.Bushido.put(attributes, Attributes.MOVEMENT_SPEED, "speed", values.movementSpeed * multiplier,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // The Sunrise bonus needs both the effect and the "sunrise" tree skill; it is added as
        // flat points before conversion.
        var sunrise = entity.hasEffect(Samurai.TREE_SUNRISE) && TreeCombat.has(entity, "sunrise");
        points(attributes, "chance", "crit_chance", values.critChance * multiplier
                + (sunrise ? TreeData.value("sunrise_crit_chance") : 0));
        points(attributes, "damage", "crit_damage", values.critDamage * multiplier
                + (sunrise ? TreeData.value("sunrise_crit_damage") : 0));
    }

    // Turns flat points into a total multiplier relative to the attribute's value without this modifier.
    static void points(AttributeMap attributes, String name, String id, double amount) {
        // The crit attribute may not exist, for example when its mod is absent; then nothing is
        // applied.
        var attribute = Samurai.Bushido.crit(name);
        if (attribute == null) return;
        var instance = attributes.getInstance(attribute);
        if (instance == null) return;
        // Rebuilds the attribute's value while skipping this method's own modifier id, so repeated
        // calls don't compound on themselves; example: base 10, ADD_VALUE +5 and
        // ADD_MULTIPLIED_BASE 0.2 give 15 × 1.2 = 18.
        double add = instance.getBaseValue(), base = 0, total = 1;
        for (var modifier : instance.getModifiers()) if (!modifier.id().equals(Samurai.id(id))) switch (modifier.operation()) {
            case ADD_VALUE -> add += modifier.amount();
            case ADD_MULTIPLIED_BASE -> base += modifier.amount();
            case ADD_MULTIPLIED_TOTAL -> total *= 1 + modifier.amount();
        }
        // Continuing the example, amount 9 gives 9 / 18 = 0.5, and a 0.5 total multiplier on 18
        // adds exactly 9 points; a non-positive value gives 0 instead of dividing by it.
        double value = add * (1 + base) * total;
        Samurai.Bushido.put(attributes, attribute, id, value > 0 ? amount / value : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
