// Stand-in for NeoForge's pack finder event: a mod adds a built-in pack found under its own resources.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    public record Found(String path, Component title, boolean alwaysActive, Pack.Position position) {}

    private final PackType type;
    /**
     * Only records the pack in found; NeoForge adds it to the pack repository.
     */
    public final List<Found> found = new ArrayList<>();

    public AddPackFindersEvent(PackType type) { this.type = type; }
    public PackType getPackType() { return type; }

    /** The pack lives at the resource folder named by the id's path; it needs a pack.mcmeta. */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component title, PackSource source, boolean alwaysActive, Pack.Position position) {
        if (packType != type) return;
        if (AddPackFindersEvent.class.getClassLoader().getResource(packLocation.getPath() + "/pack.mcmeta") == null)
            throw new IllegalStateException("No pack.mcmeta in " + packLocation);
        found.add(new Found(packLocation.getPath(), title, alwaysActive, position));
    }
}
