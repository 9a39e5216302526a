/*
 * Runs before ItemInHandLayer.renderArmWithItem and takes over only for the main-hand Katana of a
 * client player that has an animation layer. The X position of the parryLeft and parryRight bones
 * acts as an on-flag. The parryWeapon bone's position and rotation give the grip relative to the
 * chosen hand. When it draws, it cancels the stock call; whenever it returns early, the stock
 * placement runs.
 */
package server.samurai.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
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
import server.samurai.client.ParryClient;

/**
 * While a parry pose is active, draws the main-hand katana at the grip given by the
 * animation's "parryWeapon" bone, in the left or right hand, instead of the default placement.
 */
@Mixin(value = ItemInHandLayer.class, priority = 1200)
public abstract class ParryHeldItemMixin {
  @Shadow @Final private ItemInHandRenderer itemInHandRenderer;

  /**
   * @param entity rendered entity
   * @param stack item
   * @param transform display context
   * @param arm hand
   * @param pose transform stack
   * @param source buffers
   * @param light combined light
   * @param info cancellation
   */
  @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
  private void samurai$authored(LivingEntity entity, ItemStack stack, ItemDisplayContext transform,
      HumanoidArm arm, PoseStack pose, MultiBufferSource source, int light, CallbackInfo info) {
    var item = stack.getItem();
    // The check is by identity, so only the exact main-hand stack instance qualifies. The call for
    // the off hand is left alone even when it holds an equal item.
    if (stack != entity.getMainHandItem()) return;
    if (!(item instanceof Samurai.Katana)) return;
    if (!(entity instanceof AbstractClientPlayer player)) return;

    var anim = PlayerAnimationAccess.getPlayerAnimLayer(player);
    if (anim == null) return;

    float left = anim.get3DTransform("parryLeft", TransformType.POSITION, 0F, Vec3f.ZERO).getX();
    float right = anim.get3DTransform("parryRight", TransformType.POSITION, 0F, Vec3f.ZERO).getX();
    // The left hand is used only in phase 1 with parryLeft above 0.01; otherwise parryRight must
    // exceed 0.01. For example, phase 1 with left 1 and right 0 draws in the left hand, while
    // phase 2 with the same values returns to the stock path.
    boolean mirror = ParryClient.phase(entity) == 1 && left > 0.01F;
    if (!mirror && right <= 0.01F) return;

    var hand = mirror ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    var place = anim.get3DTransform("parryWeapon", TransformType.POSITION, 0F, Vec3f.ZERO);
    var turn = anim.get3DTransform("parryWeapon", TransformType.ROTATION, 0F, Vec3f.ZERO);

    pose.pushPose();
    try {
      ((ArmedModel) ((ItemInHandLayer) (Object) this).getParentModel()).translateToHand(hand, pose);
      // Bone offsets are scaled by 1/16, the pixel-to-block ratio, so an X of 8 moves half a
      // block.
      pose.translate(
          place.getX() / 16F, place.getY() / 16F, place.getZ() / 16F);
      // Rotations are applied Z, then Y, then X. The item always uses the right-hand display
      // context, even when it is attached to the left hand.
      pose.mulPose(Axis.ZP.rotation(turn.getZ()));
      pose.mulPose(Axis.YP.rotation(turn.getY()));
      pose.mulPose(Axis.XP.rotation(turn.getX()));
      this.itemInHandRenderer.renderItem(entity, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
          false, pose, source, light);
      if (mirror) ParryClient.leftRenders++;
      else ParryClient.rightRenders++;
    } finally {
      // Popping in finally keeps the pose stack balanced even if rendering throws.
      pose.popPose();
    }
    // Cancelling only after a successful draw skips the stock placement for this hand.
    info.cancel();
  }
}
