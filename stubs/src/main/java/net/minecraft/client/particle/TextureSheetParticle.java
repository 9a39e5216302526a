// Stand-in for Minecraft's sprite-textured particle.
package net.minecraft.client.particle;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Unlike Minecraft, pickSprite asks only for index 0 or 1 of max 1.
 */
public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected void pickSprite(SpriteSet sprites) { sprite = sprites.get(ThreadLocalRandom.current().nextInt(2), 1); }
}
