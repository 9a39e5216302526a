// Stand-in for Minecraft's sprite set: the sprites a particle type's definition lists.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The sprite at index out of max, spread over the set. */
    TextureAtlasSprite get(int index, int max);
}
