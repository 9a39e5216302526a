/*
 * Replaces the updateVertex call inside TargetFinder.findAttackTargetResult, so the box's axes can
 * be rotated just before its corners are computed. The box is left as built when
 * BushidoAttacks.side is negative, when the hitbox is not a horizontal plane, or when Bushido is
 * not active for the main-hand item.
 */
package server.samurai.mixin;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.bettercombat.client.collision.TargetFinder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import server.samurai.BushidoAttacks;

/**
 * Tilts the horizontal slash hitbox by 20 degrees, one way per side, for Bushido's diagonal
 * attacks before its vertices are computed.
 */
@Mixin(value = TargetFinder.class, remap = false)
public abstract class BushidoHitboxMixin {
  @Redirect(method = "findAttackTargetResult",
      at = @At(value = "INVOKE",
          target = "Lnet/bettercombat/client/collision/OrientedBoundingBox;updateVertex()Lnet/bettercombat/client/collision/OrientedBoundingBox;"))
  private static OrientedBoundingBox samurai$diagonalHitbox(OrientedBoundingBox box,
      Player player, Entity entityHit, WeaponAttributes.Attack attack, double attackRange) {
    int side = BushidoAttacks.side(attack);
    if (side < 0 || attack.hitbox() != WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE
        || !BushidoAttacks.active(player, player.getMainHandItem())) return box.updateVertex();

    // Side 0 turns by +20 degrees; any other non-negative side turns by -20.
    double angle = Math.toRadians(side == 0 ? 20.0 : -20.0);
    double c = Math.cos(angle), s = Math.sin(angle);
    // Both original axes are saved first, because the new Y needs the old X. With c≈0.94 and
    // s≈0.34, X becomes 0.94X−0.34Y and Y becomes 0.34X+0.94Y, a rotation within the X–Y plane.
    Vec3 ax = box.axisX, ay = box.axisY;
    box.axisX = ax.scale(c).subtract(ay.scale(s));
    box.axisY = ax.scale(s).add(ay.scale(c));
    return box.updateVertex();
  }
}
