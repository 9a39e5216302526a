/*
 * Turns a skill's configured description into a live text component, but only for skills whose id
 * starts with "samurai_tree_". render chooses one of three routes. Attribute-granting skills list
 * their reward modifiers through attributes. Mastery-style skills sum fields of matching spell
 * modifiers found by modifiers. The remaining skills read tuning values from TreeData and format
 * them with number, percent, seconds or signed. formatted then places those strings into body,
 * trigger and cooldown translation lines through details and select, and render keeps the
 * configured description's style and siblings around the result.
 */
package server.samurai;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.config.skill.SkillDefinitionConfig;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;
import net.skill_tree_rpgs.attributes.ConditionalAttributeModifier;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.utils.PatternMatching;

import server.samurai.mixin.TreeAttributeAccessor;
import server.samurai.mixin.TreeConditionalAccessor;

/**
 * Builds live skill tree descriptions from the loaded configuration, reward attributes and spell
 * modifiers.
 */
public final class TreeDescriptions {
    /** A compact human number, rounded to four decimals without trailing zeros. */
    public static String number(double value) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 stays 0.1. HALF_UP
        // at four places turns 1.23456 into 1.2346, stripTrailingZeros turns 1.5000 into 1.5, and
        // toPlainString keeps 10 from printing as 1E+1. NaN or infinite input throws
        // NumberFormatException.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** Returns the numeric form of one live runtime value. */
    static String value(String key) {
        return number(TreeData.value(key));
    }

    /** Returns the percentage form of one runtime multiplier. */
    static String percent(String key) {
        // A stored multiplier of 0.25 is shown as "25", with the percent sign left to the
        // translation text.
        return number(TreeData.value(key) * 100);
    }

    /** Returns an integer-tick duration as seconds. */
    static String seconds(String key) {
        // The value is treated as seconds and snapped to whole 20-per-second ticks, with a floor
        // of one tick. For example 1.23 becomes 24.6, rounds to 25 ticks and shows as "1.25",
        // while 0 shows as "0.05".
        long ticks = Math.max(1L, Math.round(TreeData.value(key) * 20D));
        return number(ticks / 20D);
    }

    /** Formats a value with an explicit plus sign when it is not negative. */
    static String signed(double value) {
        // Zero is shown as "+0", and negative values get their minus sign from number.
        return (value >= 0 ? "+" : "") + number(value);
    }

    /**
     * Formats real passive attributes. Conditional modifiers get a heading whenever their
     * condition changes.
     */
    static Component attributes(SkillDefinitionConfig definition) {
        MutableComponent result = Component.empty();
        // Counts the rewards actually shown, so newlines go only between entries and the
        // configured description is returned when no reward is an attribute.
        int shown = 0;
        // Holds the previous shown reward's condition key, so consecutive rewards with the same
        // condition share one gold heading. A plain reward resets it to null, so a later
        // conditional reward gets its heading again.
        String conditionKey = null;
        for (SkillRewardConfig reward : definition.rewards()) {
            Holder<Attribute> attribute;
            double value;
            AttributeModifier.Operation operation;
            String key = null;
            // Rewards whose instance implements neither accessor are skipped without changing
            // shown.
            if (reward.instance() instanceof TreeAttributeAccessor plain) {
                attribute = plain.samurai$attribute();
                value = plain.samurai$value();
                operation = plain.samurai$operation();
            } else if (reward.instance() instanceof TreeConditionalAccessor condition) {
                ConditionalAttributeModifier modifier = condition.samurai$modifier();
                attribute = modifier.attribute();
                value = modifier.modifier().amount();
                operation = modifier.modifier().operation();
                key = modifier.condition().translationKey();
            } else continue;
            if (shown++ > 0) result.append("\n");
            if (key != null && !key.isBlank() && !key.equals(conditionKey)) {
                result.append(Component.translatable(key).withStyle(ChatFormatting.GOLD)).append("\n");
            }
            conditionKey = key;
            // ADD_VALUE maps to 0, ADD_MULTIPLIED_BASE to 1 and every other operation to 2,
            // matching the numeric suffixes of the attribute.modifier.plus and
            // attribute.modifier.take keys.
            int operationId = operation == AttributeModifier.Operation.ADD_VALUE
                    ? 0
                    : operation == AttributeModifier.Operation.ADD_MULTIPLIED_BASE ? 1 : 2;
            // Multiplied amounts are scaled to percent and flat ones are not. For example, -0.15
            // with ADD_MULTIPLIED_BASE uses attribute.modifier.take.1 with "15" in red, and 2 with
            // ADD_VALUE uses attribute.modifier.plus.0 with "2" in blue.
            result.append(Component.translatable("attribute.modifier." + (value < 0
                                    ? "take"
                                    : "plus") + "." + operationId,
                            number(Math.abs(value) * (operationId == 0 ? 1 : 100)),
                            Component.translatable(attribute.value().getDescriptionId()))
                    .withStyle(value < 0 ? ChatFormatting.RED : ChatFormatting.BLUE));
        }
        return shown == 0 ? definition.description() : result;
    }

    /**
     * Returns the modifiers of a tree spell whose pattern matches the given base spell.
     */
    static List<Spell.Modifier> modifiers(RegistryAccess registries, String skill, String target) {
        // Looks up the spell registered as "tree_<skill>" in this mod's namespace; an absent spell
        // or one without modifiers yields an empty list.
        Spell tree = registries.registryOrThrow(SpellRegistry.KEY).get(Samurai.id("tree_" + skill));
        if (tree == null || tree.modifiers == null) return List.of();
        Optional<Holder.Reference<Spell>> base = registries.registryOrThrow(SpellRegistry.KEY).getHolder(Samurai.id(target));
        if (base.isEmpty()) return List.of();
        // Keeps only modifiers whose spell_pattern matches the base spell's holder. Callers sum a
        // numeric field over them, so several matches add together.
        return tree.modifiers.stream().filter(modifier -> PatternMatching.matches(
                base.get(), SpellRegistry.KEY, modifier.spell_pattern)).toList();
    }

    /**
     * Presents a body line, a trigger line and an optional cooldown line.
     */
    static Component details(String prefix, Object[] values, int[] bodyValues,
                             int[] triggerValues, Integer cooldown) {
        // bodyValues and triggerValues are index lists into values, so one argument array can feed
        // both lines in any order.
        MutableComponent result = Component.empty().append(Component.translatable(
                prefix + ".body", select(values, bodyValues)).withStyle(ChatFormatting.GRAY));
        result.append("\n").append(Component.translatable("samurai.tree.trigger", Component.translatable(
                prefix + ".trigger", select(values, triggerValues))).withStyle(ChatFormatting.GOLD));
        if (cooldown != null) {
            // cooldown is an index into values, not a duration.
            result.append("\n").append(Component.translatable("samurai.tree.cooldown", values[cooldown])
                    .withStyle(ChatFormatting.GOLD));
        }
        return result;
    }

    static Object[] select(Object[] values, int[] order) {
        // Builds a fresh argument array in the given index order; an index beyond values throws
        // ArrayIndexOutOfBoundsException.
        return Arrays.stream(order).mapToObj(i -> values[i]).toArray();
    }

    /**
     * Each index layout must match the array render builds for that skill. For "sunrise", index 0
     * (health percent) feeds the trigger, indices 1 to 3 feed the body and index 4 is the
     * cooldown. Skills without a case get every value in order under prefix + ".live".
     */
    static Component formatted(String skill, String prefix, Object[] values) {
        return switch (skill) {
            case "flow" -> details(prefix, values, new int[]{0, 1, 2}, new int[0], 3);
            case "heated_blade" -> details(prefix, values, new int[]{1, 2}, new int[]{0}, null);
            case "discipline" -> details(prefix, values, new int[]{0, 1, 2}, new int[0], 3);
            case "issen_chain" -> details(prefix, values, new int[]{0}, new int[0], null);
            case "issen_light" -> details(prefix, values, new int[]{0}, new int[0], null);
            case "noto_focus", "noto_still", "shinto_peace", "shinto_wind" -> details(prefix, values, new int[]{0}, new int[0], null);
            case "retreat" -> details(prefix, values, new int[]{0}, new int[0], null);
            case "bushido_reckless" -> details(prefix, values, new int[]{0, 1, 2}, new int[0], null);
            case "bushido_presence" -> details(prefix, values, new int[]{0}, new int[0], null);
            case "sunrise" -> details(prefix, values, new int[]{1, 2, 3}, new int[]{0}, 4);
            default -> Component.translatable(prefix + ".live", values).withStyle(ChatFormatting.GRAY);
        };
    }

    /** Builds the live description of a samurai tree skill, keeping the original style and siblings. */
    public static Component render(SkillDefinitionConfig config, RegistryAccess registries) {
        if (!config.id().startsWith("samurai_tree_")) return config.description();
        // For example, "samurai_tree_flow" gives skill "flow" and key
        // "skill.samurai_rpg.tree_flow.desc".
        String skill = config.id().substring("samurai_tree_".length());
        String key = "skill.samurai_rpg.tree_" + skill + ".desc";
        Component current = config.description();
        boolean critical = skill.equals("sunrise") && !CriticalCompat.available();
        // Only a plain translatable description with exactly the expected key and no arguments is
        // rewritten. Any other configured text is returned as is, with the critical notice
        // appended for sunrise when that compatibility is unavailable.
        if (!(current.getContents() instanceof TranslatableContents text) || !text.getKey().equals(key) || text.getArgs().length != 0) {
            return critical
                    ? current.copy().append("\n").append(Component.translatable("samurai.compat.critical_required"))
                    : current;
        }
        // When the compatibility is missing, the sunrise text is replaced by the notice instead of
        // showing values it cannot use.
        if (critical) return Component.translatable("samurai.compat.critical_required").withStyle(ChatFormatting.GRAY);
        Component live;
        if (skill.equals("root") || skill.startsWith("strength_") || skill.equals("sunset") || skill.equals("katana")) {
            live = attributes(config);
        } else {
            Object[] values = switch (skill) {
                // Sums range_add over all matching modifiers, so values of 1 and 0.5 show as
                // "+1.5".
                case "issen_mastery" ->
                        new Object[]{signed(modifiers(registries, skill, "issen").stream().mapToDouble(modifier -> modifier.range_add).sum())};
                // power_multiplier values are summed and then scaled to percent, so 0.1 and 0.05
                // show as "+15"; a modifier without power_modifier adds 0.
                case "tenko_mastery" -> new Object[]{signed(modifiers(registries, skill, "tenko").stream()
                        .mapToDouble(modifier -> modifier.power_modifier == null ? 0D
                                : modifier.power_modifier.power_multiplier).sum() * 100D)};
                case "moon_mastery" -> new Object[]{signed(modifiers(registries, skill, "full_moon").stream()
                        .mapToDouble(modifier -> modifier.power_modifier == null ? 0D
                                : modifier.power_modifier.power_multiplier).sum() * 100D)};
                case "tenko_agility" -> new Object[]{number(modifiers(registries, skill, "tenko").stream()
                        .mapToDouble(modifier -> modifier.cooldown_duration_deduct).sum())};
                case "shinto_mastery" ->
                        new Object[]{signed(modifiers(registries, skill, "shinto_mekkyaku").stream()
                                .mapToDouble(modifier -> modifier.effect_duration_add).sum())};
                case "parry_break" -> new Object[]{number(modifiers(registries, skill, "parry").stream()
                        .mapToDouble(modifier -> modifier.cooldown_duration_deduct).sum())};
                case "parry_calm" ->
                        new Object[]{signed(modifiers(registries, skill, "parry").stream()
                                .mapToDouble(modifier -> modifier.effect_duration_add).sum())};
                case "moon_cut" -> new Object[]{signed(modifiers(registries, skill, "full_moon").stream()
                        .mapToDouble(modifier -> modifier.power_modifier == null ? 0D
                                : modifier.power_modifier.power_multiplier).sum() * 100D)};
                case "moon_great" -> new Object[]{percent("moon_range")};
                // The count is truncated to an int and reduced by one, with a floor of zero, so a
                // count of 3 shows as "2".
                case "heated_blade" -> new Object[]{number(Math.max(0, (int) TreeData.value("third_attack_count") - 1)),
                        seconds("heated_blade_duration"), percent("third_attack_bonus")};
                case "discipline" -> new Object[]{seconds("discipline_duration"), percent("discipline_speed"),
                        percent("discipline_reduction"), seconds("discipline_cooldown")};
                case "sunrise" -> new Object[]{percent("sunrise_health"), seconds("sunrise_duration"), value("sunrise_crit_chance"),
                        value("sunrise_crit_damage"), seconds("sunrise_cooldown")};
                case "flow" -> new Object[]{seconds("roll_buff_duration"), percent("roll_damage"),
                        percent("roll_speed"), seconds("roll_buff_cooldown")};
                case "bushido_reckless" -> new Object[]{percent("reckless_duration"), percent("reckless_damage_taken"), percent("reckless_speed")};
                case "bushido_presence" -> new Object[]{value("bushido_reach")};
                case "noto_focus" -> new Object[]{percent("noto_haste")};
                case "noto_still" -> new Object[]{percent("noto_reduction")};
                case "shinto_peace" -> new Object[]{percent("shinto_debuff_reduction")};
                case "shinto_wind" -> new Object[]{percent("shinto_absorption")};
                case "tenko_pierce" -> new Object[]{percent("tenko_armor_ignore")};
                case "issen_chain" -> new Object[]{percent("issen_refund")};
                case "issen_light" -> new Object[]{seconds("issen_invulnerability")};
                case "retreat" -> new Object[]{seconds("roll_cooldown_reduction")};
                case "bushido_mastery" -> new Object[]{percent("bushido_bonus")};
                case "noto_mastery" -> new Object[]{value("noto_bonus")};
                default -> null;
            };
            // Skills without a case keep their configured description.
            if (values == null) return current;
            live = formatted(skill, key, values);
        }
        // A new root takes the configured style, so its color and formatting apply to the live
        // text. Copies of the original siblings are then appended after it, while the original
        // translatable contents are dropped.
        MutableComponent specialized = Component.empty().setStyle(current.getStyle()).append(live);
        for (Component sibling : current.getSiblings()) specialized.append(sibling.copy());
        return specialized;
    }
}
