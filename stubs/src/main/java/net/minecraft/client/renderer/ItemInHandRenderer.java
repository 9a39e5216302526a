// Stand-in for Minecraft's held-item renderer: draws a held stack with its item model.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Passes a non-empty held stack to the item renderer with the stack's model and no overlay.
 */
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource source, int light) {
        if (!stack.isEmpty()) itemRenderer.render(stack, context, leftHand, pose, source, light, OverlayTexture.NO_OVERLAY, itemRenderer.getModel(stack));
    }
}
