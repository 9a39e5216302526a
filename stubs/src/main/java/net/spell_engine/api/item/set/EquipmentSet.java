// Stand-in for Spell Engine's equipment sets: the bonuses of a set, loaded from data/<ns>/equipment_set/*.json.
package net.spell_engine.api.item.set;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;

public record EquipmentSet(List<Bonus> bonuses) {
    public static final ResourceKey<Registry<EquipmentSet>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "equipment_set"));

    /**
     * What wearing at least requiredPieceCount pieces of the set grants.
     * @param attributes attribute modifiers, or null
     * @param spells spells granted, or null
     */
    public record Bonus(int requiredPieceCount, ItemAttributeModifiers attributes, SpellContainer spells) {}

    /** How many of the player's worn armor pieces belong to the set. */
    public static int piecesWorn(Player player, ResourceLocation setId) {
        int count = 0;
        for (var slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET))
            if (setId.equals(player.getItemBySlot(slot).get(SpellDataComponents.EQUIPMENT_SET))) count++;
        return count;
    }

    /**
     * Reads every set file before the registry changes, so a bad one keeps the sets loaded before. A modifier on an
     * attribute that is not registered (its mod absent) is left out.
     */
    public static class Loader extends SimpleJsonResourceReloadListener {
        private final Registry<EquipmentSet> registry;

        public Loader(Registry<EquipmentSet> registry) {
            super(new Gson(), "equipment_set");
            this.registry = registry;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resources, ProfilerFiller profiler) {
            var sets = new TreeMap<ResourceLocation, EquipmentSet>();
            objects.forEach((id, json) -> sets.put(id, parse(json.getAsJsonObject())));
            registry.clear();
            sets.forEach(registry::register);
        }

        private static EquipmentSet parse(JsonObject json) {
            var bonuses = new ArrayList<Bonus>();
            for (var element : json.getAsJsonArray("bonuses")) {
                var bonus = element.getAsJsonObject();
                ItemAttributeModifiers attributes = null;
                if (bonus.has("attributes")) {
                    var builder = ItemAttributeModifiers.builder();
                    for (var modifier : bonus.getAsJsonObject("attributes").getAsJsonArray("modifiers")) {
                        var entry = modifier.getAsJsonObject();
                        var attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(entry.get("type").getAsString()));
                        if (attribute.isEmpty()) continue;
                        builder.add(attribute.get(), new AttributeModifier(ResourceLocation.parse(entry.get("id").getAsString()),
                                entry.get("amount").getAsDouble(),
                                AttributeModifier.Operation.valueOf(entry.get("operation").getAsString().toUpperCase(Locale.ROOT))),
                                EquipmentSlotGroup.ANY);
                    }
                    attributes = builder.build();
                }
                SpellContainer spells = null;
                if (bonus.has("spells")) {
                    var ids = new ArrayList<String>();
                    for (var id : bonus.getAsJsonObject("spells").getAsJsonArray("spell_ids")) ids.add(id.getAsString());
                    spells = new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0, ids);
                }
                bonuses.add(new Bonus(bonus.get("required_piece_count").getAsInt(), attributes, spells));
            }
            return new EquipmentSet(List.copyOf(bonuses));
        }
    }
}
