// Stand-in for Minecraft's buffer source, handed through the renderers unread.
package net.minecraft.client.renderer;

public interface MultiBufferSource {}
