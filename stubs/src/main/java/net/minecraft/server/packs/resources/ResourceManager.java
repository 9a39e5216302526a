// Stand-in for Minecraft's resource manager: the data files of the active packs.
package net.minecraft.server.packs.resources;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, ids here drop the folder and suffix, and each value is the file's text.
 */
public interface ResourceManager {
    /** Every file under data/<namespace>/<folder>/ ending in the suffix, by namespace:relative-path, with its text; later packs win. */
    Map<ResourceLocation, String> listResources(String folder, String suffix);
}
