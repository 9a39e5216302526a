/*
 * Builds one armor material and four armor items for each tier in TIERS, registering them into
 * MATERIALS and Samurai.ITEMS. Each tier's pieces are recorded in SETS, which the creative tab and
 * kit command iterate. Materials and item properties are built from ArmorData.DEFAULTS at
 * registration. Each Piece instead asks ArmorData.stats on every call for its attributes,
 * durability, enchantability and repair item. register must run before the registry events fire,
 * which Samurai's static block ensures.
 */
package server.samurai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.spell_engine.api.spell.SpellDataComponents;

/** The samurai armor sets. Stats come from {@link ArmorData}; the crimson_moon and black_oni tiers are
 *  tagged as Spell Engine equipment sets. */
public final class SamuraiArmor {

    // The crimson_moon and black_oni tiers exist only when Armory is loaded.
    public static final boolean ARMORY = ModList.get().isLoaded("armory_rpgs");
    /**
     * Five tiers when armory_rpgs is loaded, else three. Each key needs an entry in
     * ArmorData.DEFAULTS, since register and properties call methods on the Stats they look up.
     */
    public static final List<String> TIERS = ARMORY
            ? List.of("samurai", "master_samurai", "netherite_samurai", "crimson_moon", "black_oni")
            : List.of("samurai", "master_samurai", "netherite_samurai");

    /** Tier key → its four armor pieces, in registration order. */
    public static final Map<String, List<DeferredItem<ArmorItem>>> SETS = new LinkedHashMap<>();

    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, Samurai.ID);

    /**
     * This order fixes which Stats.defense entry each piece gets: index 0 helmet, 1 chestplate, 2
     * leggings, 3 boots.
     */
    public static final List<ArmorItem.Type> PARTS = List.of(
            ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS);

    public static void register() {
        // Call only once: a second call would register duplicate names, which DeferredRegister
        // rejects.
        for (String key : TIERS) {
            ArmorData.Stats stats = ArmorData.DEFAULTS.get(key);
            // Each tier registers its material, then the four pieces that use it.
            DeferredHolder<ArmorMaterial, ArmorMaterial> material = MATERIALS.register(key, () -> new ArmorMaterial(
                    Map.of(PARTS.get(0), stats.defense().get(0),
                            PARTS.get(1), stats.defense().get(1),
                            PARTS.get(2), stats.defense().get(2),
                            PARTS.get(3), stats.defense().get(3)),
                    stats.enchantability(), SoundEvents.ARMOR_EQUIP_CHAIN,
                    () -> Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(stats.repair()))),
                    List.of(new ArmorMaterial.Layer(Samurai.id(key))),
                    (float) stats.toughness(), 0));
            ArrayList<DeferredItem<ArmorItem>> pieces = new ArrayList<>();
            // Item ids join the tier key and the vanilla slot name, for example
            // master_samurai_leggings.
            for (ArmorItem.Type part : PARTS)
                pieces.add(Samurai.ITEMS.register(key + "_" + part.getName(),
                        () -> new Piece(key, material, part)));
            // List.copyOf stores an unmodifiable copy; the LinkedHashMap keeps tiers in TIERS
            // order.
            SETS.put(key, List.copyOf(pieces));
        }
    }

    static Item.Properties properties(String key, ArmorItem.Type part) {
        Item.Properties properties = new Item.Properties().stacksTo(1)
                .durability(part.getDurability(ArmorData.DEFAULTS.get(key).durability()));
        // Every tier but samurai and master_samurai is fire resistant. The two Armory-only tiers
        // are also EPIC and carry an equipment set id such as samurai_rpg:crimson_moon.
        if (!key.equals("samurai") && !key.equals("master_samurai")) properties.fireResistant();
        if (key.equals("crimson_moon") || key.equals("black_oni")) {
            properties.rarity(Rarity.EPIC)
                    .component(SpellDataComponents.EQUIPMENT_SET, Samurai.id(key));
        }
        return properties;
    }

    /** Armor piece whose attributes, durability, enchantability and repair item come from
     *  {@link ArmorData} for its tier. */
    public static final class Piece extends ArmorItem {
        /**
         * Tier key used for every ArmorData lookup below.
         */
        public final String key;

        Piece(String key, Holder<ArmorMaterial> material, ArmorItem.Type type) {
            super(material, type, SamuraiArmor.properties(key, type));
            this.key = key;
        }

        @Override
        public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
            // These methods read ArmorData on each call instead of using the values fixed into the
            // material and properties at registration.
            return ArmorData.attributes(key, getType());
        }

        @Override
        public int getMaxDamage(ItemStack stack) {
            // Uses the same per-slot multiplication as properties, but with the current stats.
            return getType().getDurability(ArmorData.stats(key).durability());
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return ArmorData.stats(key).enchantability();
        }

        @Override
        public boolean isValidRepairItem(ItemStack armor, ItemStack repair) {
            return repair.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(
                    ArmorData.stats(key).repair())));
        }
    }
}
