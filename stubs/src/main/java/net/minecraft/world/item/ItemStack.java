// Stand-in for Minecraft's item stack: item, count, components, damage and attribute modifiers.
package net.minecraft.world.item;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.spell_engine.api.item.set.EquipmentSetTooltip;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.mixin.client.ItemStackTooltipAccessor;

public final class ItemStack implements ItemStackTooltipAccessor {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? Items.AIR : item.asItem(); this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { var id = BuiltInRegistries.ITEM.getKey(getItem()); return id != null && BuiltInRegistries.ITEM.isIn(tag, id); }
    public ItemStack copy() { var copy = new ItemStack(item, count); copy.components.putAll(components); return copy; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return components.containsKey(type) ? (T) components.get(type) : getItem().defaultComponent(type); }
    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    public int getMaxDamage() { return getItem().getMaxDamage(this); }
    public int getEnchantmentValue() { return getItem().getEnchantmentValue(this); }
    public boolean isValidRepairItem(ItemStack material) { return getItem().isValidRepairItem(this, material); }

    /** The item's default modifiers, passed through {@link ItemAttributeModifierEvent} as NeoForge does. */
    public ItemAttributeModifiers getAttributeModifiers() {
        // Only the item's defaults feed the event here; NeoForge first reads the stack's attribute
        // modifier component and falls back to the item's defaults only when that is empty.
        var defaults = getItem().getDefaultAttributeModifiers(this);
        if (isEmpty()) return defaults;
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, defaults)).getModifiers();
    }

    /** The tooltip lines the game shows for this stack: its name, the item's own lines, then Spell Engine's (the
     *  contained spells, the equipment set bonuses). */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft also adds lines for attribute modifiers, enchantments and other components,
        // and uses the hover name; this stub adds only these.
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable(getItem().getDescriptionId()));
        getItem().appendHoverText(this, context, lines, flag);
        SpellTooltip.appendContainerTooltip(this, player, lines);
        EquipmentSetTooltip.appendSetTooltip(this, player, lines);
        return lines;
    }

    /** An attribute modifier's tooltip line as the game writes it: plus or take by the sign, the amount (x100 for the
     *  multiplied operations) and the attribute's name; nothing for zero. */
    @Override
    public void spellEngine_appendAttributeModifierTooltip(Consumer<Component> output, Player player, Holder<Attribute> attribute,
            AttributeModifier modifier) {
        // Minecraft also scales knockback resistance by 10 and writes the base attack damage and
        // speed modifiers as totals that include the player's base value; this stub does neither.
        double amount = modifier.amount();
        double shown = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? amount : amount * 100;
        var format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        var name = Component.translatable(attribute.value().getDescriptionId());
        var key = (amount < 0 ? "attribute.modifier.take." : "attribute.modifier.plus.") + modifier.operation().ordinal();
        if (amount != 0) output.accept(Component.translatable(key, format.format(Math.abs(shown)), name)
                .withStyle(amount < 0 ? ChatFormatting.RED : ChatFormatting.BLUE));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
