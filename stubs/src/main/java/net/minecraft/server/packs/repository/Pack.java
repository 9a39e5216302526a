// Stand-in for Minecraft's pack positions.
package net.minecraft.server.packs.repository;

public final class Pack {
    public enum Position { TOP }
}
