// Stand-in for Spell Engine's items: the universal spell book and the scroll.
package net.spell_engine.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class SpellEngineItems {
    private static final ResourceLocation SPELL_BOOK_ID = ResourceLocation.fromNamespaceAndPath("spell_engine", "spell_book");
    private static final ResourceLocation SCROLL_ID = ResourceLocation.fromNamespaceAndPath("spell_engine", "scroll");

    public static final Supplier<Item> SPELL_BOOK = () -> BuiltInRegistries.ITEM.get(SPELL_BOOK_ID);
    public static final Supplier<Item> SCROLL = () -> BuiltInRegistries.ITEM.get(SCROLL_ID);

    /** Registers both items, as Spell Engine does while the game loads (once). */
    public static void register() {
        if (BuiltInRegistries.ITEM.containsKey(SPELL_BOOK_ID)) return;
        BuiltInRegistries.ITEM.register(SPELL_BOOK_ID, new UniversalSpellBookItem(new Item.Properties().stacksTo(1)));
        BuiltInRegistries.ITEM.register(SCROLL_ID, new ScrollItem(new Item.Properties()));
    }
}
