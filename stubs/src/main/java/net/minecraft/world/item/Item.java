// Stand-in for Minecraft's item: properties, default components, use and tooltip hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    @Override public Item asItem() { return this; }
    @SuppressWarnings("unchecked")
    public <T> T defaultComponent(DataComponentType<T> type) { return (T) properties.components.get(type); }
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return properties.attributes; }
    public int getMaxDamage(ItemStack stack) { return properties.maxDamage; }
    public int getEnchantmentValue(ItemStack stack) { return 0; }
    public boolean isValidRepairItem(ItemStack stack, ItemStack material) { return false; }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    public String getDescriptionId() { var id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath(); }
    @Override public String toString() { var id = BuiltInRegistries.ITEM.getKey(this); return id == null ? super.toString() : id.toString(); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        int maxDamage;
        ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        /**
         * Here stacksTo, rarity and fireResistant ignore their argument, while Minecraft stores
         * each as a default component of the item.
         */
        public Properties stacksTo(int size) { return this; }
        /**
         * Minecraft's durability also sets the max stack size to 1 and the damage to 0; here it
         * only records the maximum.
         */
        public Properties durability(int damage) { maxDamage = damage; return this; }
        public Properties rarity(Rarity value) { return this; }
        public Properties fireResistant() { return this; }
        public Properties attributes(ItemAttributeModifiers value) { attributes = value; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
