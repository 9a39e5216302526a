/*
 * Replaces the third-person rendering of a katana in a client player's main hand while a skill
 * animation runs. Placement comes from values read off the player's animation layer. The X
 * position of skillActive gates the whole override, and the X position of skillSheath gates an
 * extra draw with the SAYA model. skillSaya and skillWeapon supply the offset and rotation for
 * those two draws. Each draw sits in its own push/pop pair, starts from the right-hand pose and
 * bumps its SkillClient counter, and the original item rendering is then cancelled.
 */
package server.samurai.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import server.samurai.Samurai;
import server.samurai.client.SkillClient;

@Mixin(value = ItemInHandLayer.class, priority = 1300)
public abstract class SkillHeldItemMixin {
    @Shadow @Final private ItemInHandRenderer itemInHandRenderer;

    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void samurai$skill(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
                               PoseStack poseStack, MultiBufferSource source, int packedLight, CallbackInfo info) {
        // The check compares references, so only the call made for the main-hand stack is taken
        // over. Off-hand calls, non-katana items and non-client-player entities keep the normal
        // rendering.
        if (stack != entity.getMainHandItem() || !(stack.getItem() instanceof Samurai.Katana) || !(entity instanceof AbstractClientPlayer player)) return;
        AnimationStack layer = PlayerAnimationAccess.getPlayerAnimLayer(player);
        // get3DTransform falls back to Vec3f.ZERO, so when nothing supplies skillActive its X is 0
        // and the method returns early. The 0.5 threshold treats the value as an on/off flag.
        float active = layer.get3DTransform("skillActive", TransformType.POSITION, 0, Vec3f.ZERO).getX();
        if (active < 0.5) return;
        float sheath = layer.get3DTransform("skillSheath", TransformType.POSITION, 0, Vec3f.ZERO).getX();
        if (sheath > 0.5) {
            poseStack.pushPose();
            ((ArmedModel) ((ItemInHandLayer) (Object) this).getParentModel()).translateToHand(HumanoidArm.RIGHT, poseStack);
            attach(poseStack, layer.get3DTransform("skillSaya", TransformType.POSITION, 0, Vec3f.ZERO),
                    layer.get3DTransform("skillSaya", TransformType.ROTATION, 0, Vec3f.ZERO));
            Minecraft client = Minecraft.getInstance();
            BakedModel model = client.getModelManager().getModel(SkillClient.SAYA);
            // Renders the katana stack with the SAYA baked model in place of the item's own model,
            // using the right-hand display transforms.
            client.getItemRenderer().render(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, poseStack, source, packedLight, OverlayTexture.NO_OVERLAY, model);
            SkillClient.sayaRenders += 1;
            poseStack.popPose();
        }
        poseStack.pushPose();
        ((ArmedModel) ((ItemInHandLayer) (Object) this).getParentModel()).translateToHand(HumanoidArm.RIGHT, poseStack);
        attach(poseStack, layer.get3DTransform("skillWeapon", TransformType.POSITION, 0, Vec3f.ZERO),
                layer.get3DTransform("skillWeapon", TransformType.ROTATION, 0, Vec3f.ZERO));
        // Draws through the layer's own item renderer, so the katana gets its usual third-person
        // right-hand transforms on top of the animated offset.
        itemInHandRenderer.renderItem(entity, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, poseStack,
                source, packedLight);
        SkillClient.weaponRenders += 1;
        poseStack.popPose();
        // Cancelling stops the original method from drawing the katana a second time at the
        // default hand pose.
        info.cancel();
    }

    /**
     * Positions are divided by 16 before translating, so a position of (8, 0, 16) moves 0.5 and
     * 1.0. Axis.rotation takes radians, and the rotations are applied in Z, then Y, then X order.
     */
    private static void attach(PoseStack stack, Vec3f position, Vec3f rotation) {
        stack.translate(position.getX() / 16, position.getY() / 16, position.getZ() / 16);
        stack.mulPose(Axis.ZP.rotation(rotation.getZ()));
        stack.mulPose(Axis.YP.rotation(rotation.getY()));
        stack.mulPose(Axis.XP.rotation(rotation.getX()));
    }
}
