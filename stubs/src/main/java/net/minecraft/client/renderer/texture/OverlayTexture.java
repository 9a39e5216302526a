// Stand-in for Minecraft's overlay texture coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * Zero here, unlike Minecraft's packed value.
     */
    public static final int NO_OVERLAY = 0;
}
