// Stand-in for Minecraft's attribute instance: base value plus modifiers, combined as vanilla does.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private double base;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute) { this.base = attribute.value().getDefaultValue(); }

    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }
    public Collection<AttributeModifier> getModifiers() { return java.util.List.copyOf(modifiers.values()); }
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute! " + modifier.id());
        modifiers.put(modifier.id(), modifier);
    }
    public void removeModifier(ResourceLocation id) { modifiers.remove(id); }

    /** (base + adds) x (1 + sum of multiplied-base) x each (1 + multiplied-total). */
    public double getValue() {
        double add = base, multipliedBase = 0, total = 1;
        for (var modifier : modifiers.values()) switch (modifier.operation()) {
            case ADD_VALUE -> add += modifier.amount();
            case ADD_MULTIPLIED_BASE -> multipliedBase += modifier.amount();
            case ADD_MULTIPLIED_TOTAL -> total *= 1 + modifier.amount();
        }
        // Unlike Minecraft, which clamps the result to the attribute's range and caches it, this
        // stub returns the raw product on every call, so out-of-range values pass through.
        return add * (1 + multipliedBase) * total;
    }
}
