// Stand-in for Spell Engine's item data components.
package net.spell_engine.api.spell;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.spell_engine.api.spell.container.SpellContainer;

public final class SpellDataComponents {
    /** The spells an item grants while held in the main hand. */
    public static final DataComponentType<SpellContainer> SPELL_CONTAINER = new DataComponentType<>("spell_engine:spell_container");
    /** The equipment set an armor piece belongs to. */
    public static final DataComponentType<ResourceLocation> EQUIPMENT_SET = new DataComponentType<>("spell_engine:equipment_set");
}
