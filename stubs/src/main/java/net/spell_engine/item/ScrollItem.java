// Stand-in for Spell Engine's spell scroll.
package net.spell_engine.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;

public class ScrollItem extends Item {
    public ScrollItem(Properties properties) { super(properties); }

    /** Writes the spell onto the scroll, with the scroll tag it comes from as the container's pool. */
    public static void applySpell(ItemStack stack, Holder.Reference<Spell> spell, TagKey<Spell> pool) {
        stack.set(SpellDataComponents.SPELL_CONTAINER, new SpellContainer(SpellContainer.ContentType.CONTAINED,
                pool.location().toString(), "", 0, List.of(spell.key().location().toString())));
    }
}
