// Stand-in for Minecraft's chat formatting codes.
package net.minecraft;

public enum ChatFormatting { BLACK, DARK_GRAY, GRAY, WHITE, RED, GOLD, BLUE, GREEN, DARK_RED, BOLD, ITALIC }
