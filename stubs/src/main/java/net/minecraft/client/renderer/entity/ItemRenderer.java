// Stand-in for Minecraft's item renderer: records each item drawn with its model and pose.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, render draws nothing and only appends each non-empty stack with its context,
 * hand, model and a copy of the current pose matrix.
 */
public class ItemRenderer {
    public record Render(ItemStack stack, ItemDisplayContext context, boolean leftHand, BakedModel model, Matrix4f pose) {}

    /** Every item drawn, in order. */
    public final List<Render> renders = new ArrayList<>();
    private final ModelManager models;

    public ItemRenderer(ModelManager models) { this.models = models; }

    public BakedModel getModel(ItemStack stack) {
        return models.getModel(new ModelResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()), "inventory"));
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource source,
            int light, int overlay, BakedModel model) {
        if (!stack.isEmpty()) renders.add(new Render(stack, context, leftHand, model, new Matrix4f(pose.last().pose())));
    }
}
