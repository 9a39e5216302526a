// Stand-in for NeoForge's item attribute modifier event: edits a stack's default modifiers.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final List<ItemAttributeModifiers.Entry> entries;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) { this.stack = stack; this.entries = new ArrayList<>(defaults.modifiers()); }
    public ItemStack getItemStack() { return stack; }
    /**
     * Returns a new ItemAttributeModifiers copy; NeoForge's getModifiers gives a read-only view of
     * the entry list, and build makes the component.
     */
    public ItemAttributeModifiers getModifiers() { return new ItemAttributeModifiers(List.copyOf(entries)); }

    public boolean removeModifier(Holder<Attribute> attribute, ResourceLocation id) {
        return entries.removeIf(entry -> entry.attribute().equals(attribute) && entry.modifier().id().equals(id));
    }
    /** Replaces any modifier with the same attribute and id, then adds this one. */
    public boolean replaceModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        boolean removed = removeModifier(attribute, modifier.id());
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        return removed;
    }
}
