// Stand-in for Minecraft's atlas sprite; the particle atlas here holds each sprite whole, so UVs pass through.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    public TextureAtlasSprite(ResourceLocation name) {}

    public float getU(float u) { return u; }
    public float getV(float v) { return v; }
}
