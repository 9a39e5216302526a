// Stand-in for Minecraft's held-item layer of humanoid renderers: draws each hand's item at that hand.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws each non-empty hand item at the model's hand; unlike Minecraft, renderArmWithItem adds no
 * rotation or offset after translateToHand, so the item sits at the bare hand pose.
 */
public class ItemInHandLayer {
    private final ArmedModel model;
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(ArmedModel model, ItemInHandRenderer itemInHandRenderer) {
        this.model = model;
        this.itemInHandRenderer = itemInHandRenderer;
    }

    public ArmedModel getParentModel() { return model; }

    /** A right-handed entity: main hand in the right arm, off hand in the left. */
    public void render(PoseStack pose, MultiBufferSource source, int light, LivingEntity entity) {
        renderArmWithItem(entity, entity.getItemInHand(InteractionHand.MAIN_HAND), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, pose, source, light);
        renderArmWithItem(entity, entity.getItemInHand(InteractionHand.OFF_HAND), ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, pose, source, light);
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack pose, MultiBufferSource source, int light) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        getParentModel().translateToHand(arm, pose);
        itemInHandRenderer.renderItem(entity, stack, context, arm == HumanoidArm.LEFT, pose, source, light);
        pose.popPose();
    }
}
