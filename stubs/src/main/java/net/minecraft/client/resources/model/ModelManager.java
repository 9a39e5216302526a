// Stand-in for Minecraft's model manager: every item's inventory model, the registered standalone models, and the
// missing model for anything else.
package net.minecraft.client.resources.model;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Set<ModelResourceLocation> standalone = new HashSet<>();
    private final BakedModel missing = new BakedModel(new ModelResourceLocation(ResourceLocation.withDefaultNamespace("builtin/missing"), "missing"));

    /** Bakes a standalone model (ModelEvent.RegisterAdditional). */
    public void register(ModelResourceLocation id) { standalone.add(id); }

    public BakedModel getModel(ModelResourceLocation id) {
        boolean item = id.variant().equals("inventory") && BuiltInRegistries.ITEM.containsKey(id.id());
        return item || standalone.contains(id) ? new BakedModel(id) : missing;
    }
}
