// Stand-in for Spell Engine's universal spell book.
package net.spell_engine.item;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;

public class UniversalSpellBookItem extends Item {
    public UniversalSpellBookItem(Properties properties) { super(properties); }

    /** Gives the book a container drawing its spells from the tag (resolved against the loaded spells when read). */
    public static void applyFromTag(ItemStack stack, TagKey<Spell> tag) {
        stack.set(SpellDataComponents.SPELL_CONTAINER,
                new SpellContainer(SpellContainer.ContentType.CONTAINED, tag.location().toString(), "", 0, List.of()));
    }
}
