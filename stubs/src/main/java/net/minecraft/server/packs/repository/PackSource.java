// Stand-in for Minecraft's pack sources.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource DEFAULT = new PackSource(), BUILT_IN = new PackSource();
}
