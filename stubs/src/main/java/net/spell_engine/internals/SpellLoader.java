// Stand-in for Spell Engine's spell data loading: data/<ns>/spell/*.json into the spell registry, and the spell
// tags from data/<ns>/tags/spell/*.json. Every file is read before the registry changes, so a bad one keeps the
// spells loaded before.
package net.spell_engine.internals;

import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.spell_engine.api.spell.Spell;

public class SpellLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private final Registry<Spell> registry;

    public SpellLoader(Registry<Spell> registry) {
        super(GSON, "spell");
        this.registry = registry;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resources, ProfilerFiller profiler) {
        var spells = new TreeMap<ResourceLocation, Spell>();
        objects.forEach((id, json) -> spells.put(id, GSON.fromJson(json, Spell.class)));
        var tags = new TreeMap<ResourceLocation, HashSet<ResourceLocation>>();
        resources.listResources("tags/spell", ".json").forEach((id, text) -> {
            var members = new HashSet<ResourceLocation>();
            for (var value : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("values"))
                members.add(ResourceLocation.parse(value.getAsString()));
            tags.put(id, members);
        });
        registry.clear();
        spells.forEach(registry::register);
        tags.forEach(registry::bindTag);
    }
}
