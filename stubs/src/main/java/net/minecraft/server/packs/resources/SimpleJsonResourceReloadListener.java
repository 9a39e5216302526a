// Stand-in for Minecraft's JSON reload listener: parses data/<ns>/<directory>/**.json and hands the map to apply.
package net.minecraft.server.packs.resources;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final String directory;

    /**
     * The Gson argument is ignored.
     */
    protected SimpleJsonResourceReloadListener(Gson gson, String directory) { this.directory = directory; }

    protected abstract void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resources, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager resources) {
        var objects = new HashMap<ResourceLocation, JsonElement>();
        // Bad JSON throws out of reload here; the game logs it and skips that file.
        resources.listResources(directory, ".json").forEach((id, text) -> objects.put(id, JsonParser.parseString(text)));
        apply(objects, resources, ProfilerFiller.EMPTY);
    }
}
