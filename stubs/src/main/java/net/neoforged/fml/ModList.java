// Stand-in for FML's mod list: the mods the host was started with.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> mods;

    private ModList(Set<String> mods) { this.mods = Set.copyOf(mods); }

    public static ModList get() { return current; }
    /** Set by whoever starts the host, before the mod is loaded. */
    public static void set(Set<String> mods) { current = new ModList(mods); }
    public boolean isLoaded(String modId) { return mods.contains(modId); }
    public Set<String> mods() { return mods; }
}
