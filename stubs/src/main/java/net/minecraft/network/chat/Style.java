// Stand-in for Minecraft's text style: the formatting codes applied.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Holds only formats, without the game's colour and events.
 */
public record Style(Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(Set.of());
    public Style applyFormat(ChatFormatting format) { var set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats); set.add(format); return new Style(Set.copyOf(set)); }
}
