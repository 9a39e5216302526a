/*
 * Holds per-set stats for the samurai armor sets, loads them from datapack JSON, mirrors them to
 * clients and turns them into attribute modifiers. A reload reads the equipment entry under
 * samurai_armor through parse and swaps the shared volatile values map. The datapack sync that
 * follows serializes values with json into a Sync packet, whose client handler parses it into the
 * client's own values, while refresh reapplies modifiers to worn pieces. Each samurai stack's
 * modifiers pass through the ItemAttributeModifierEvent listener, which replaces the vanilla armor
 * modifiers with those built by attributes. A server tick hook also keeps the crimson moon
 * critical points from being scaled by other multipliers.
 */
package server.samurai;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Editable armor defaults, latest-only live sync, and attribute builders. */
public final class ArmorData {
	/**
	 * Defense holds four values in helmet, chestplate, leggings, boots order, as parse fills it
	 * and json writes it; damage, speed and movement are per-piece base multipliers, so a full
	 * samurai set adds 4 × 0.02 = 8% of base attack damage.
	 */
	public record Stats(List<Integer> defense, double toughness, double damage, double speed,
		double movement, int durability, int enchantability, String repair) {}
	/**
	 * These are the stats until a reload succeeds; the key set also fixes which sets parse
	 * requires and reads.
	 */
	public static final Map<String, Stats> DEFAULTS = Map.of(
		"samurai", new Stats(List.of(2, 4, 4, 1), 0.0, .02, .02, 0.0, 15, 9,
			"minecraft:iron_ingot"),
		"master_samurai", new Stats(List.of(2, 6, 5, 2), 0.0, .035, .025, 0.0, 25, 12,
			"minecraft:gold_ingot"),
		"netherite_samurai", new Stats(List.of(2, 6, 5, 2), 1.0, .04, .03, 0.0, 37, 15,
			"minecraft:netherite_ingot"),
		"crimson_moon", new Stats(List.of(3, 7, 6, 2), 1.0, .05, .03, 0.0, 40, 18,
			"minecraft:netherite_ingot"),
		"black_oni", new Stats(List.of(3, 7, 6, 2), 1.0, .04, .04, 0.0, 40, 18,
			"minecraft:netherite_ingot"));

	/**
	 * The map is replaced whole, never mutated: on the server by the reload listener and on the
	 * client by the Sync handler. It is volatile so readers on other threads see the new map.
	 */
	public static volatile Map<String, Stats> values = DEFAULTS;
	public static Stats stats(String key) { return values.get(key); }

	static double number(JsonObject object, String key, double minimum, double maximum) {
		return CombatData.number(object, key, minimum, maximum);
	}
	static int integer(JsonObject object, String key, int minimum, int maximum) {
		double value = number(object, key, minimum, maximum);
		// Fractions are rejected after the range check: 2.5 rounds to 2.0, which differs, so it
		// throws, while 3.0 passes and casts to 3.
		if (value != Math.rint(value)) throw new JsonParseException("Integer required: " + key);
		return (int) value;
	}

	public static Map<String, Stats> parse(JsonObject data) {
		Map<String, Stats> parsed = new HashMap<>();
		JsonObject sets = data.getAsJsonObject("sets");
		// Only the default keys are read, so extra sets in the JSON are ignored. A missing set
		// fails the whole parse before values is assigned, leaving the current stats in place.
		for (String key : DEFAULTS.keySet()) {
			JsonObject set = sets.getAsJsonObject(key);
			if (set == null) throw new JsonParseException("Missing armor " + key);
			String repair = set.get("repair").getAsString();
			// The repair id must name a registered item.
			if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(repair)))
				throw new JsonParseException("Unknown repair item " + repair);
			List<Integer> defense = new ArrayList<>();
			for (String part : List.of("helmet", "chestplate", "leggings", "boots"))
				defense.add(integer(set.getAsJsonObject("defense"), part, 0, 1_000));
			parsed.put(key, new Stats(List.copyOf(defense),
				number(set, "toughness_per_piece", 0, 1_000),
				number(set, "attack_damage_per_piece", 0, 10),
				number(set, "attack_speed_per_piece", 0, 10),
				number(set, "movement_speed_per_piece", 0, 10),
				integer(set, "durability_multiplier", 1, 10_000),
				integer(set, "enchantability", 0, 1_000), repair));
		}
		// The result is an immutable copy, so it can be shared through values without readers
		// changing it.
		return Map.copyOf(parsed);
	}

	/**
	 * Writes the same keys and field names that parse reads, so parse(json(m)) rebuilds m; this
	 * text is what Sync carries.
	 */
	public static JsonObject json(Map<String, Stats> data) {
		JsonObject root = new JsonObject(), sets = new JsonObject();
		for (var entry : data.entrySet()) {
			Stats stats = entry.getValue();
			JsonObject set = new JsonObject(), defense = new JsonObject();
			List<String> names = List.of("helmet", "chestplate", "leggings", "boots");
			for (int i = 0; i < 4; i++) defense.addProperty(names.get(i), stats.defense.get(i));
			set.add("defense", defense);
			set.addProperty("toughness_per_piece", stats.toughness);
			set.addProperty("attack_damage_per_piece", stats.damage);
			set.addProperty("attack_speed_per_piece", stats.speed);
			set.addProperty("movement_speed_per_piece", stats.movement);
			set.addProperty("durability_multiplier", stats.durability);
			set.addProperty("enchantability", stats.enchantability);
			set.addProperty("repair", stats.repair);
			sets.add(entry.getKey(), set);
		}
		root.add("sets", sets);
		return root;
	}

	/**
	 * All five modifiers share one id built from the set key and piece name. They sit on different
	 * attributes, so they don't clash, and refresh relies on that id to find them again. Defense
	 * is taken at the type's position in SamuraiArmor.PARTS.
	 */
	public static ItemAttributeModifiers attributes(String key, ArmorItem.Type type) {
		Stats stats = stats(key);
		var builder = ItemAttributeModifiers.builder();
		var id = Samurai.id(key + "_" + type.getName());
		var slot = EquipmentSlotGroup.bySlot(type.getSlot());
		builder.add(Attributes.ARMOR, new AttributeModifier(id,
			stats.defense.get(SamuraiArmor.PARTS.indexOf(type)),
			AttributeModifier.Operation.ADD_VALUE), slot);
		builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, stats.toughness,
			AttributeModifier.Operation.ADD_VALUE), slot);
		// ADD_MULTIPLIED_BASE adds amount × base, so 0.04 gives +4% of base damage for each worn
		// piece.
		builder.add(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, stats.damage,
			AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
		builder.add(Attributes.ATTACK_SPEED, new AttributeModifier(id, stats.speed,
			AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
		builder.add(Attributes.MOVEMENT_SPEED, new AttributeModifier(id, stats.movement,
			AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
		return builder.build();
	}

	/**
	 * Updates modifiers already on a player after new stats arrive, without waiting for the armor
	 * to be re-equipped.
	 */
	public static void refresh(ServerPlayer player) {
		for (var type : SamuraiArmor.PARTS) {
			if (!(player.getItemBySlot(type.getSlot()).getItem() instanceof SamuraiArmor.Piece piece))
				continue;
			var modifiers = attributes(piece.key, type).modifiers();
			for (var entry : modifiers) {
				var instance = player.getAttribute(entry.attribute());
				if (instance == null) continue;
				// Removing by id first means the transient add never meets an older modifier with
				// the same id.
				instance.removeModifier(entry.modifier().id());
				instance.addTransientModifier(entry.modifier());
			}
		}
	}

	public static void register(IEventBus bus) {
		NeoForge.EVENT_BUS.addListener((ItemAttributeModifierEvent event) -> {
			if (!(event.getItemStack().getItem() instanceof SamuraiArmor.Piece piece)) return;
			// Vanilla armor modifiers are keyed armor.<type>. They are dropped for armor,
			// toughness and knockback resistance so that only this set's values count.
			var defaultSlot = ResourceLocation.withDefaultNamespace(
				"armor." + piece.getType().getName());
			for (var attribute : List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
				Attributes.KNOCKBACK_RESISTANCE)) event.removeModifier(attribute, defaultSlot);
			for (var entry : attributes(piece.key, piece.getType()).modifiers())
				event.replaceModifier(entry.attribute(), entry.modifier(), entry.slot());
		});
		// On the client, the packet's JSON is parsed on the main thread through enqueueWork and
		// becomes the client's values.
		bus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
			.playToClient(Sync.TYPE, Sync.CODEC, (packet, context) -> context.enqueueWork(() ->
				values = parse(JsonParser.parseString(packet.json).getAsJsonObject()))));
		NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event ->
			event.addListener(new SimpleJsonResourceReloadListener(GSON, "samurai_armor") {
				@Override protected void apply(Map<ResourceLocation, JsonElement> objects,
						ResourceManager resources, ProfilerFiller profiler) {
					// The reload needs the entry with id Samurai.id("equipment"); without it the
					// reload throws.
					JsonElement data = objects.get(Samurai.id("equipment"));
					if (data == null) throw new JsonParseException("Missing Samurai armor equipment data");
					values = parse(data.getAsJsonObject());
				}
			}));
		// Handles one joining player, or every player when no player is given after a reload. Each
		// receives the current values and a refresh of the pieces they wear.
		NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, event -> {
			var packet = new Sync(GSON.toJson(json(values)));
			if (event.getPlayer() != null) {
				PacketDistributor.sendToPlayer(event.getPlayer(), packet);
				refresh(event.getPlayer());
			} else for (var player : event.getPlayerList().getPlayers()) {
				PacketDistributor.sendToPlayer(player, packet);
				refresh(player);
			}
		});
		// Runs only on the server, once per tick.
		NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
			if (!event.getEntity().level().isClientSide)
				normalizeCriticalPoints(event.getEntity());
		});
	}

	/**
	 * Makes the raw ADD_VALUE critical points count at face value. The attribute multiplies its
	 * ADD_VALUE sum by (1 + base multipliers) × the product of (1 + total multipliers), so a
	 * correction of raw/combined − raw is added. With raw 10 and one +0.5 base multiplier,
	 * combined is 1.5 and the correction is −3.33, so (10 − 3.33) × 1.5 = 10.
	 */
	public static void normalizeCriticalPoints(Player player) {
		var critical = Samurai.Bushido.crit("damage");
		var instance = critical == null ? null : player.getAttribute(critical);
		if (instance == null) return;
		var rawId = Samurai.id("crimson_moon_critical_points");
		var correctionId = Samurai.id("armor_critical_normalization");
		var rawModifier = instance.getModifier(rawId);
		// Without a usable raw modifier, any stale correction is removed.
		if (rawModifier == null || rawModifier.operation() != AttributeModifier.Operation.ADD_VALUE) {
			instance.removeModifier(correctionId);
			if (player.hasEffect(Samurai.BUSHIDO)) CombatData.bushido(player);
			return;
		}
		double added = 1.0D, scale = 1.0D;
		for (var modifier : instance.getModifiers()) {
			// The correction itself and the crit_damage modifier are left out of the factor, so
			// any multiplier crit_damage carries is not offset.
			if (modifier.id().equals(correctionId) || modifier.id().equals(Samurai.id("crit_damage")))
				continue;
			switch (modifier.operation()) {
				case ADD_MULTIPLIED_BASE -> added += modifier.amount();
				case ADD_MULTIPLIED_TOTAL -> scale *= 1.0 + modifier.amount();
				default -> {}
			}
		}
		double combined = added * scale;
		// A non-positive factor gives no correction, which avoids dividing by zero.
		double correction = combined > 0 ? rawModifier.amount() / combined - rawModifier.amount()
			: 0.0D;
		var existing = instance.getModifier(correctionId);
		// The correction is rewritten only when its amount changes, so steady ticks leave the
		// modifier alone.
		if (existing == null || existing.amount() != correction) {
			instance.removeModifier(correctionId);
			instance.addTransientModifier(new AttributeModifier(
				correctionId, correction, AttributeModifier.Operation.ADD_VALUE));
		}
		// CombatData.bushido runs only after the correction is settled, on both paths.
		if (player.hasEffect(Samurai.BUSHIDO)) CombatData.bushido(player);
	}

	static final Gson GSON = new Gson();
	public record Sync(String json) implements CustomPacketPayload {
		public static final Type<Sync> TYPE = new Type<>(Samurai.id("armor_data"));
		/**
		 * Both directions cap the JSON string at 32767 characters.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC =
			StreamCodec.of((buf, value) -> buf.writeUtf(value.json, 32767),
				buf -> new Sync(buf.readUtf(32767)));
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}
}
