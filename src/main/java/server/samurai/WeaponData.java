/*
 * Holds katana variant stats and passive tuning values in one volatile Values snapshot that is
 * replaced whole. On the server, a reload listener parses the "equipment" entry of the
 * samurai_weapons data directory. On datapack sync, json serializes the snapshot into a Sync
 * packet that each client parses into its own copy. Main-hand damage and speed modifiers are
 * derived from the current snapshot, both for item stacks and, through refresh, for the attributes
 * of a player already holding a katana, so a reload shows without re-equipping.
 */
package server.samurai;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Data-driven katana stats and passive values, loaded from datapacks and synced to clients.
 */
public final class WeaponData {
    /** Tuning values for one katana material variant. */
    public record Stats(double damage, double speed, int durability, int enchantability, String repair) {
    }

    /** Variant stats and all independent passive values. */
    public record Values(Map<String, Stats> weapons, double armorReduction, double vulnerability,
                         double rageDamage, double rageSpeed, double rageMovement) {
    }

    /** Built-in stats; its keys are the variants every data file must define. */
    public static final Map<String, Stats> DEFAULTS = Map.of(
            "flint_katana", new Stats(5D, 1.8D, 131, 5, "minecraft:flint"),
            "iron_katana", new Stats(6D, 1.8D, 250, 14, "minecraft:iron_ingot"),
            "gold_katana", new Stats(4D, 1.8D, 32, 22, "minecraft:gold_ingot"),
            "diamond_katana", new Stats(7D, 1.8D, 1561, 10, "minecraft:diamond"),
            "netherite_katana", new Stats(8D, 1.8D, 2031, 15, "minecraft:netherite_ingot"),
            "dawn_katana", new Stats(9D, 1.8D, 2031, 15, "minecraft:gold_block"),
            "oni_katana", new Stats(9D, 1.8D, 2031, 15, "minecraft:crying_obsidian"));

    /**
     * Serves as the default until a reload or sync replaces it. volatile makes a new snapshot
     * reference visible to threads that read it later.
     */
    public static volatile Values values = new Values(DEFAULTS, 0.2D, 0.1D, 0.05D, 0.05D, 0.05D);
    /**
     * Shared by the reload listener and by serialization of the Sync packet.
     */
    static final Gson GSON = new Gson();

    /** Fetches one authored variant record. */
    public static Stats stats(String katana) {
        // Returns null for any key that parse did not store, which is every key outside DEFAULTS.
        return values.weapons.get(katana);
    }

    /** Reads one bounded number through the shared combat data reader. */
    static double number(JsonObject object, String key, double minimum, double maximum) {
        return CombatData.number(object, key, minimum, maximum);
    }

    /** Parses every weapon and passive value from one JSON object. */
    public static Values parse(JsonObject root) {
        Map<String, Stats> weapons = new HashMap<>();
        JsonObject weaponRoot = root.getAsJsonObject("weapons");
        // Only the DEFAULTS keys are read: extra entries in the file are ignored and a missing one
        // aborts the whole parse.
        for (String key : DEFAULTS.keySet()) {
            JsonObject weapon = weaponRoot.getAsJsonObject(key);
            if (weapon == null) throw new JsonParseException("Missing weapon " + key);
            String repair = weapon.get("repair").getAsString();
            // The repair id must name a registered item; ResourceLocation.parse throws on a
            // malformed id.
            if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(repair))) {
                throw new JsonParseException("Unknown repair item " + repair);
            }
            double durability = number(weapon, "durability", 1, 1000000);
            double enchantability = number(weapon, "enchantability", 0, 1000);
            // Both values are read as doubles and must be whole numbers, so 250.0 passes and 250.5
            // throws.
            if (durability != Math.rint(durability) || enchantability != Math.rint(enchantability)) {
                throw new JsonParseException("Integer item values required");
            }
            weapons.put(key, new Stats(number(weapon, "attack_damage", 1, 1000),
                    number(weapon, "attack_speed", 0.1D, 20), (int) durability,
                    (int) enchantability, repair));
        }
        JsonObject passive = root.getAsJsonObject("passives");
        // Map.copyOf makes the weapon map immutable for the shared snapshot.
        return new Values(Map.copyOf(weapons),
                number(passive, "ignite_armor_reduction", 0, 1),
                number(passive, "ignite_damage_taken", 0, 10),
                number(passive, "berserk_attack_damage_per_stack", 0, 10),
                number(passive, "berserk_attack_speed_per_stack", 0, 10),
                number(passive, "berserk_movement_per_stack", 0, 10));
    }

    /** Serializes values in the same layout that parse reads. */
    public static JsonObject json(Values values) {
        JsonObject root = new JsonObject();
        JsonObject weapons = new JsonObject();
        // Writes the same keys parse reads, so a snapshot produced by parse survives the trip to
        // clients unchanged.
        for (var entry : values.weapons.entrySet()) {
            Stats stats = entry.getValue();
            JsonObject weapon = new JsonObject();
            weapon.addProperty("attack_damage", stats.damage);
            weapon.addProperty("attack_speed", stats.speed);
            weapon.addProperty("durability", stats.durability);
            weapon.addProperty("enchantability", stats.enchantability);
            weapon.addProperty("repair", stats.repair);
            weapons.add(entry.getKey(), weapon);
        }
        root.add("weapons", weapons);
        JsonObject passive = new JsonObject();
        passive.addProperty("ignite_armor_reduction", values.armorReduction);
        passive.addProperty("ignite_damage_taken", values.vulnerability);
        passive.addProperty("berserk_attack_damage_per_stack", values.rageDamage);
        passive.addProperty("berserk_attack_speed_per_stack", values.rageSpeed);
        passive.addProperty("berserk_movement_per_stack", values.rageMovement);
        root.add("passives", passive);
        return root;
    }

    /** Returns main-hand attack modifiers for the given variant's damage and speed. */
    public static ItemAttributeModifiers attributes(String katana) {
        // The ids reuse the vanilla base attack ids, so these modifiers replace the item's base
        // ones. Vanilla base damage is 1 and base speed is 4, so iron's damage 6 becomes +5 and
        // speed 1.8 becomes -2.2.
        Stats stats = stats(katana);
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, stats.damage - 1D,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, stats.speed - 4D,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /** Carries the current values to clients as JSON. */
    public record Sync(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE = new CustomPacketPayload.Type<>(Samurai.id("weapon_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC =
                StreamCodec.of((buffer, packet) -> buffer.writeUtf(packet.json, Short.MAX_VALUE),
                        buffer -> new Sync(buffer.readUtf(Short.MAX_VALUE)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Reapplies the held variant's modifiers after a data sync. */
    public static void refresh(ServerPlayer player) {
        // Only a material katana in the main hand is updated; any other held item leaves
        // attributes untouched.
        if (!(player.getMainHandItem().getItem() instanceof KatanaVariants.MaterialKatana katana)) return;
        for (ItemAttributeModifiers.Entry entry : attributes(katana.key).modifiers()) {
            AttributeInstance attribute = player.getAttribute(entry.attribute());
            if (attribute == null) continue;
            // An attribute rejects a modifier whose id is already applied, so the old entry must
            // be removed before the current values are added.
            attribute.removeModifier(entry.modifier().id());
            attribute.addTransientModifier(entry.modifier());
        }
    }

    /** Registers attribute, payload, reload and synchronization hooks. */
    public static void register(IEventBus bus) {
        // Runs for every item stack's attribute query, swapping same-id entries so stacks always
        // report the current snapshot's numbers.
        NeoForge.EVENT_BUS.addListener(ItemAttributeModifierEvent.class, event -> {
            if (!(event.getItemStack().getItem() instanceof KatanaVariants.MaterialKatana katana)) return;
            for (ItemAttributeModifiers.Entry entry : attributes(katana.key).modifiers()) {
                event.replaceModifier(entry.attribute(), entry.modifier(), entry.slot());
            }
        });
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(Sync.TYPE, Sync.CODEC, (packet, context) -> context.enqueueWork(() ->
                    values = parse(JsonParser.parseString(packet.json).getAsJsonObject())));
        });
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(new SimpleJsonResourceReloadListener(
                GSON, "samurai_weapons") {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
                // Only the entry with id Samurai.id("equipment") is used; other files in the
                // directory are ignored.
                JsonElement element = map.get(Samurai.id("equipment"));
                if (element == null) throw new JsonParseException("Missing Samurai weapon equipment data");
                // The field is assigned only after parse succeeds, so a failing file leaves the
                // previous snapshot in place.
                WeaponData.values = parse(element.getAsJsonObject());
            }
        }));
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, event -> {
            // The payload is built once from the current snapshot and shared by every recipient.
            Sync packet = new Sync(GSON.toJson(json(values)));
            // A set player means a single player is being synced; a null player means every online
            // player is resent the values and refreshed.
            if (event.getPlayer() != null) {
                PacketDistributor.sendToPlayer(event.getPlayer(), packet);
                refresh(event.getPlayer());
            } else {
                for (ServerPlayer player : event.getPlayerList().getPlayers()) {
                    PacketDistributor.sendToPlayer(player, packet);
                    refresh(player);
                }
            }
        });
    }
}
