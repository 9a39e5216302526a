// Stand-in for NeoForge's reload listener event.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final RegistryAccess registries;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent(RegistryAccess registries) { this.registries = registries; }
    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
    /**
     * Returns the live list; NeoForge returns an immutable copy.
     */
    public List<PreparableReloadListener> getListeners() { return listeners; }
    public RegistryAccess getRegistryAccess() { return registries; }
}
