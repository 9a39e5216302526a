// Stand-in for Spell Engine's spell tooltips: a spell's name and description, the description passed through the
// mutators registered for that spell, and the spell lines of an item's spell container.
package net.spell_engine.client.gui;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.registry.SpellRegistry;

public final class SpellTooltip {
    /** Rewrites a spell's description each time its tooltip is built. */
    public interface DescriptionMutator {
        String mutate(Args args);

        /** @param description the description so far: translated, then passed through the earlier mutators */
        record Args(Holder<Spell> spellEntry, Player player, String description) {}
    }

    private static final Map<ResourceLocation, List<DescriptionMutator>> MUTATORS = new HashMap<>();

    public static void addDescriptionMutator(ResourceLocation spellId, DescriptionMutator mutator) {
        MUTATORS.computeIfAbsent(spellId, id -> new ArrayList<>()).add(mutator);
    }

    /** Up to two decimals, without trailing zeros: 1.5 gives "1.5", 2.0 gives "2". */
    public static String formattedNumber(float value) {
        var format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** The spell's name line, then its description lines; empty when the spell is not loaded or there is no player. */
    public static List<Component> spellTooltip(ResourceLocation spellId, Player player, ItemStack stack) {
        var description = spellDescriptionWithDetails(spellId, player, stack, 0);
        if (description.isEmpty()) return description;
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable("spell." + spellId.getNamespace() + "." + spellId.getPath() + ".name")
                .withStyle(ChatFormatting.GOLD));
        lines.addAll(description);
        return lines;
    }

    /**
     * The spell's description, passed through every mutator registered for the spell and split into lines at "\n",
     * each line led by indent spaces; empty when the spell is not loaded or there is no player.
     */
    public static List<Component> spellDescriptionWithDetails(ResourceLocation spellId, Player player, ItemStack stack, int indent) {
        var lines = new ArrayList<Component>();
        if (player == null) return lines;
        var entry = SpellRegistry.from(player.level()).getHolder(spellId);
        if (entry.isEmpty()) return lines;
        var description = Component.translatable("spell." + spellId.getNamespace() + "." + spellId.getPath() + ".description").getString();
        for (var mutator : MUTATORS.getOrDefault(spellId, List.of()))
            description = mutator.mutate(new DescriptionMutator.Args(entry.get(), player, description));
        for (var line : description.split("\n"))
            lines.add(Component.literal(" ".repeat(indent) + line).withStyle(ChatFormatting.GRAY));
        return lines;
    }

    /** As the game builds a stack's tooltip: the tooltip of each spell in the stack's spell container. */
    public static void appendContainerTooltip(ItemStack stack, Player player, List<Component> lines) {
        var container = stack.get(SpellDataComponents.SPELL_CONTAINER);
        if (container == null) return;
        for (var id : container.spell_ids()) lines.addAll(spellTooltip(ResourceLocation.parse(id), player, stack));
    }
}
