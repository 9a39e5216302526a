// Stand-in for Spell Engine's equipment set tooltip: the bonus lines of a set piece.
package net.spell_engine.api.item.set;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.mixin.client.ItemStackTooltipAccessor;

public final class EquipmentSetTooltip {
    /** A bonus: its piece count header, then its attribute modifier lines and its spells' descriptions. */
    public static List<Component> bonusText(Player player, ItemStack tooltipItem, EquipmentSet.Bonus bonus, boolean active) {
        var color = active ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY;
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable("equipment_set.logic.bonus.count", bonus.requiredPieceCount()).withStyle(color));
        if (bonus.attributes() != null)
            for (var entry : bonus.attributes().modifiers())
                ((ItemStackTooltipAccessor) tooltipItem).spellEngine_appendAttributeModifierTooltip(
                        line -> lines.add(Component.literal(" ").append(line).withStyle(color)), player, entry.attribute(), entry.modifier());
        if (bonus.spells() != null)
            for (var id : bonus.spells().spell_ids())
                for (var line : SpellTooltip.spellDescriptionWithDetails(ResourceLocation.parse(id), player, tooltipItem, 0))
                    lines.add(Component.literal(" ").append(line).withStyle(color));
        return lines;
    }

    /**
     * As the game builds a stack's tooltip: for a set piece, the text of each bonus of its set, active when the player
     * wears enough pieces of the set. Sets are read from the player's level, or the client's without a player.
     */
    public static void appendSetTooltip(ItemStack stack, Player player, List<Component> lines) {
        var setId = stack.get(SpellDataComponents.EQUIPMENT_SET);
        if (setId == null) return;
        var level = player != null ? player.level() : Minecraft.getInstance().level;
        if (level == null) return;
        var set = level.registryAccess().registryOrThrow(EquipmentSet.KEY).get(setId);
        if (set == null) return;
        int worn = player == null ? 0 : EquipmentSet.piecesWorn(player, setId);
        for (var bonus : set.bonuses()) lines.addAll(bonusText(player, stack, bonus, worn >= bonus.requiredPieceCount()));
    }
}
