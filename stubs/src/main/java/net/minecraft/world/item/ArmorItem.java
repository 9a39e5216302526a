// Stand-in for Minecraft's armor item: slot type, material and the vanilla armor modifiers.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() { return type; }
    @Override public int getEnchantmentValue(ItemStack stack) { return material.value().enchantmentValue(); }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return material.value().repairIngredient().get().test(repair); }

    /** Vanilla armor, toughness and knockback resistance under the id "minecraft:armor.<type>". */
    @Override public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        var id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
        var slot = EquipmentSlotGroup.bySlot(type.getSlot());
        var value = material.value();
        // Unlike Minecraft, which adds knockback resistance only when the material's value is
        // above zero, this stub always builds all three entries, zero ones included.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, value.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), slot)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, value.toughness(), AttributeModifier.Operation.ADD_VALUE), slot)
                .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, value.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), slot)
                .build();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet", 11), CHESTPLATE(EquipmentSlot.CHEST, "chestplate", 16),
        LEGGINGS(EquipmentSlot.LEGS, "leggings", 15), BOOTS(EquipmentSlot.FEET, "boots", 13);

        private final EquipmentSlot slot;
        private final String name;
        private final int durability;
        Type(EquipmentSlot slot, String name, int durability) { this.slot = slot; this.name = name; this.durability = durability; }
        public EquipmentSlot getSlot() { return slot; }
        public String getName() { return name; }
        public int getDurability(int multiplier) { return durability * multiplier; }
    }
}
