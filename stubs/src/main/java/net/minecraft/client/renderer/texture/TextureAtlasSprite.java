// Stand-in for Minecraft's atlas sprite; the particle atlas here holds each sprite whole, so UVs pass through.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }
    public float getU(float u) { return u; }
    public float getV(float v) { return v; }
}
