/*
 * Registers one katana item per material through `Samurai.ITEMS`, with two extra variants only
 * when the arsenal mod is loaded. Each item keeps its registry id as a key and reads its
 * attributes, durability, enchantability and repair material from `WeaponData` under that key.
 */
package server.samurai;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredItem;

public final class KatanaVariants {
    /**
     * Evaluated once at class load; when false, DAWN and ONI are null, so callers should go
     * through ALL or check for null.
     */
    public static final boolean ARSENAL = ModList.get().isLoaded("arsenal");
    /**
     * The id is both the registry name and the WeaponData key.
     */
    static DeferredItem<Samurai.Katana> item(String id, Tier tier, boolean fire) {
        return Samurai.ITEMS.register(id, () -> new MaterialKatana(id, tier, fire));
    }

    /**
     * Empty on purpose: calling it loads the class, so the static fields below run their item(...)
     * registrations.
     */
    public static void register() {}

    /**
     * Static fields initialize in textual order, so ARSENAL above is already set when these run.
     */
    public static final DeferredItem<Samurai.Katana> FLINT = item("flint_katana", Tiers.STONE, false);
    public static final DeferredItem<Samurai.Katana> IRON = item("iron_katana", Tiers.IRON, false);
    public static final DeferredItem<Samurai.Katana> GOLD = item("gold_katana", Tiers.GOLD, false);
    public static final DeferredItem<Samurai.Katana> DIAMOND = item("diamond_katana", Tiers.DIAMOND, false);
    public static final DeferredItem<Samurai.Katana> NETHERITE = item("netherite_katana", Tiers.NETHERITE, true);
    public static final DeferredItem<Samurai.Katana> DAWN = ARSENAL ? item("dawn_katana", Tiers.NETHERITE, true) : null;
    public static final DeferredItem<Samurai.Katana> ONI = ARSENAL ? item("oni_katana", Tiers.NETHERITE, true) : null;
    public static final List<DeferredItem<Samurai.Katana>> ALL = ARSENAL ? List.of(FLINT, IRON, GOLD, DIAMOND,
            NETHERITE, DAWN, ONI) : List.of(FLINT, IRON, GOLD, DIAMOND, NETHERITE);

    public static final class MaterialKatana extends Samurai.Katana {
        public final String key;

        MaterialKatana(String key, Tier tier, boolean fire) {
            // Only dawn and oni get an ability name ("ignite", "berserk"); the others pass null.
            super(false, tier, fire, key.equals("dawn_katana") ? "ignite"
                    : key.equals("oni_katana") ? "berserk" : null);
            this.key = key;
        }

        @Override
        public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
            // Looked up by key on each call rather than stored on the item.
            return WeaponData.attributes(key);
        }

        @Override
        public int getMaxDamage(ItemStack stack) {
            return WeaponData.stats(key).durability();
        }

        @Override
        public int getEnchantmentValue(ItemStack stack) {
            return WeaponData.stats(key).enchantability();
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack material) {
            // The repair entry is a resource location string that is parsed and resolved through
            // the item registry on each check.
            return material.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(
                    WeaponData.stats(key).repair())));
        }
    }
}
