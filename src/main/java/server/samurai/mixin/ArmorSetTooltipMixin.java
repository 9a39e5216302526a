/*
 * Two hooks on EquipmentSetTooltip.bonusText work together, and both read the set id from the
 * tooltip item's EQUIPMENT_SET component. The head hook builds replacement lines for the
 * crimson_moon and black_oni sets, and setting a return value there cancels the stock method. The
 * return hook only appends the footnote. The head hook calls the return hook itself, but only in
 * the attribute branch, so lines written by the spell branch never get the footnote.
 */
package server.samurai.mixin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.item.set.EquipmentSet;
import net.spell_engine.api.item.set.EquipmentSetTooltip;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.mixin.client.ItemStackTooltipAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.CriticalCompat;
import server.samurai.Samurai;

/**
 * Rewrites the set bonus lines of the Samurai armour sets: the critical points modifier is
 * printed directly, a single set-bonus spell is printed inline, and the Crimson Moon two-piece
 * bonus gets a footnote when the critical strike compat is unavailable.
 */
@Mixin(EquipmentSetTooltip.class)
public abstract class ArmorSetTooltipMixin {
  @Inject(method = "bonusText", at = @At("RETURN"), cancellable = true, remap = false)
  private static void samurai$missingCritical(
      Player player, ItemStack tooltipItem,
      EquipmentSet.Bonus bonus, boolean active, CallbackInfoReturnable<List<Component>> info) {
    // Runs at the end of the stock text, and is called by the rewrite below once it has set its
    // lines, since a cancelled head hook skips this one; it appends the footnote to that list.
    if (CriticalCompat.available()) return;
    // Only the two-piece bonus is footnoted; every other piece count leaves the list as it came.
    if (bonus.requiredPieceCount() != 2) return;
    var set = tooltipItem.get(SpellDataComponents.EQUIPMENT_SET);
    if (!Samurai.id("crimson_moon").equals(set)) return;
    // A new list is built from the current return value and then set as the result, so the
    // original list is never changed.
    var out = new ArrayList<>(info.getReturnValue());
    out.add(Component.literal(" ")
        .append(Component.translatable(
            "samurai.compat.critical_required"))
        .withStyle(ChatFormatting.DARK_GRAY));
    info.setReturnValue(out);
  }

  @Inject(method = "bonusText", at = @At("HEAD"), cancellable = true, remap = false)
  private static void samurai$describeBonus(Player player, ItemStack tooltipItem,
      EquipmentSet.Bonus bonus, boolean active,
      CallbackInfoReturnable<List<Component>> info) {
    // Without a player the stock text is kept, because both branches below pass the player on to
    // the formatting calls.
    if (player == null) return;

    var set = tooltipItem.get(SpellDataComponents.EQUIPMENT_SET);
    if (!Samurai.id("crimson_moon").equals(set)
        && !Samurai.id("black_oni").equals(set)) return;

    // A bonus that has attributes is rewritten only if it contains the
    // crimson_moon_critical_points modifier with ADD_VALUE. Any other attribute bonus, from either
    // set, keeps the stock text.
    if (bonus.attributes() != null) {
      boolean critical = bonus.attributes().modifiers().stream().anyMatch(entry ->
          entry.modifier().id().equals(Samurai.id("crimson_moon_critical_points"))
              && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE);
      if (!critical) return;

      var lines = new ArrayList<Component>();
      lines.add(Component.translatable("equipment_set.logic.bonus.count",
              bonus.requiredPieceCount())
          .withStyle(active ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));

      // ItemStack.EMPTY is cast only to reach the accessor's modifier-line method, which formats
      // every modifier other than the critical one.
      var duck = (ItemStackTooltipAccessor) (Object) ItemStack.EMPTY;
      for (var entry : bonus.attributes().modifiers()) {
        var modifier = entry.modifier();
        var held = new ArrayList<Component>();
        if (modifier.id().equals(Samurai.id("crimson_moon_critical_points"))
            && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
          // Formats to at most two decimals with root-locale symbols and carries the sign through
          // the translation key. For example, -1.5 prints "1.5" under the take key in red, and 3
          // prints "3" under the plus key in blue.
          double value = modifier.amount();
          var formatted = new DecimalFormat("0.##",
              DecimalFormatSymbols.getInstance(Locale.ROOT))
              .format(Math.abs(value));
          held.add(Component.translatable(value < 0 ? "attribute.modifier.take.1"
                  : "attribute.modifier.plus.1", formatted,
                  Component.translatable(entry.attribute().value().getDescriptionId()))
              .withStyle(value < 0 ? ChatFormatting.RED : ChatFormatting.BLUE));
        } else {
          duck.spellEngine_appendAttributeModifierTooltip(held::add, player, entry.attribute(),
              modifier);
        }

        // For an inactive bonus each line is reduced to plain text with getString, so the dark
        // gray applied here replaces any colour the line had.
        for (var component : held) {
          lines.add(Component.literal(" ")
              .append(active ? component : Component.literal(component.getString()))
              .withStyle(active ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY));
        }
      }
      info.setReturnValue(lines);
      samurai$missingCritical(player, tooltipItem, bonus, active, info);
      return;
    }

    // For a bonus without attributes, inline printing needs exactly one granted spell, and its id
    // must equal the set id's string form with "_set_bonus" appended. Anything else keeps the
    // stock text.
    if (bonus.spells() == null) return;
    var ids = bonus.spells().spell_ids();
    if (ids.size() != 1 || !ids.getFirst().equals(set + "_set_bonus")) return;

    var grant = ResourceLocation.parse(ids.getFirst());
    var spell = SpellTooltip.spellDescriptionWithDetails(grant,
        player, tooltipItem, 0);
    // An empty description leaves the stock text in place.
    if (spell.isEmpty()) return;

    var color = active ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY;
    var lines = new ArrayList<Component>();
    // The first description line is joined onto the piece-count header. Each later line gets a
    // one-space indent, and all lines are flattened to plain text in the same colour.
    lines.add(Component.translatable("equipment_set.logic.bonus.count",
            bonus.requiredPieceCount())
        .append(Component.literal(spell.getFirst().getString())).withStyle(color));
    for (int index = 1; index < spell.size(); index++) {
      lines.add(Component.literal(" " + spell.get(index).getString()).withStyle(color));
    }
    info.setReturnValue(lines);
  }
}
