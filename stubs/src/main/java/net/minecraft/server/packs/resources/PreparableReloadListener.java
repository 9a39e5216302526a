// Stand-in for Minecraft's reload listener.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload returns a CompletableFuture.
     */
    void reload(ResourceManager resources);
}
