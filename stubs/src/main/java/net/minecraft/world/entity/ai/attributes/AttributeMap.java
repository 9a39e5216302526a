// Stand-in for Minecraft's attribute map of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(Iterable<Holder<Attribute>> attributes) { for (var attribute : attributes) instances.put(attribute, new AttributeInstance(attribute)); }

    /** Null when the entity does not have the attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }
    /**
     * A missing attribute throws NullPointerException here, where vanilla throws
     * IllegalArgumentException.
     */
    public double getValue(Holder<Attribute> attribute) { return instances.get(attribute).getValue(); }
}
