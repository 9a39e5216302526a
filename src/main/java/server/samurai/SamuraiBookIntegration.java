package server.samurai;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.item.ScrollItem;
import net.spell_engine.item.SpellEngineItems;
import net.spell_engine.item.UniversalSpellBookItem;

/** The samurai spell book and class-skill scrolls from Spell Engine. */
public final class SamuraiBookIntegration {
    /** The class skills offered as scrolls (every samurai skill but parry). */
    public static final List<String> CLASS_SKILLS = List.of(
            "issen", "noto", "tenko", "shinto_mekkyaku", "bushido", "full_moon");

    /**
     * The spell pool tag that fills the samurai spell book.
     */
    public static final TagKey<Spell> BOOK_POOL = TagKey.create(
            SpellRegistry.KEY, Samurai.id("spell_book/samurai"));

    public static ItemStack book() {
        // Universal spell book filled from the samurai pool tag.
        ItemStack stack = new ItemStack(SpellEngineItems.SPELL_BOOK.get());
        UniversalSpellBookItem.applyFromTag(stack, BOOK_POOL);
        return stack;
    }

    /** A scroll for one class skill; any other spell is rejected. */
    public static ItemStack scroll(HolderLookup.Provider registries, String skill) {
        // Rejects parry and anything not in CLASS_SKILLS with IllegalArgumentException.
        if (!CLASS_SKILLS.contains(skill))
            throw new IllegalArgumentException("Not a Samurai class spell: " + skill);
        ResourceKey<Spell> spellKey = ResourceKey.create(SpellRegistry.KEY, Samurai.id(skill));
        // Throws if the spell is missing from the registry lookup in use.
        Holder.Reference<Spell> spell = registries.lookupOrThrow(SpellRegistry.KEY).getOrThrow(spellKey);
        ItemStack stack = new ItemStack(SpellEngineItems.SCROLL.get());
        // Each scroll is tagged with its own samurai_<skill> scroll tag.
        ScrollItem.applySpell(stack, spell, TagKey.create(SpellRegistry.KEY,
                Samurai.id("spell_scroll/samurai_" + skill)));
        return stack;
    }

    /** Adds the class-skill scrolls to the samurai creative tab. */
    @EventBusSubscriber(modid = Samurai.ID, bus = EventBusSubscriber.Bus.MOD)
    public static final class Creative {
        @SubscribeEvent
        public static void contents(BuildCreativeModeTabContentsEvent event) {
            // Only the samurai tab gets scrolls; every other tab is left unchanged.
            if (!event.getTabKey().location().equals(Samurai.id("samurai"))) return;
            for (String skill : CLASS_SKILLS) event.accept(SamuraiBookIntegration.scroll(event.getParameters().holders(), skill));
        }
    }
}
