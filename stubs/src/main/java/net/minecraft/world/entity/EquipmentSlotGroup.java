// Stand-in for Minecraft's equipment slot groups.
package net.minecraft.world.entity;

import java.util.Set;

/**
 * Lacks the game's HAND, ARMOR and BODY groups.
 */
public enum EquipmentSlotGroup {
    ANY(EquipmentSlot.values()), MAINHAND(EquipmentSlot.MAINHAND), OFFHAND(EquipmentSlot.OFFHAND),
    FEET(EquipmentSlot.FEET), LEGS(EquipmentSlot.LEGS), CHEST(EquipmentSlot.CHEST), HEAD(EquipmentSlot.HEAD);

    private final Set<EquipmentSlot> slots;
    EquipmentSlotGroup(EquipmentSlot... slots) { this.slots = Set.of(slots); }
    public boolean test(EquipmentSlot slot) { return slots.contains(slot); }
    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) { return valueOf(slot.name()); }
}
