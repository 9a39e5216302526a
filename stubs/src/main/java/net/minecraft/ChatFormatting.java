// Stand-in for Minecraft's chat formatting codes.
package net.minecraft;

/**
 * Five of vanilla's formatting codes, unlike Minecraft's full set.
 */
public enum ChatFormatting { DARK_GRAY, GRAY, RED, GOLD, BLUE }
