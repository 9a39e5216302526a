// Stand-in for Better Combat's client target finder: the swing's hitbox and the entities inside it.
package net.bettercombat.client.collision;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class TargetFinder {
    public record TargetResult(List<Entity> entities, OrientedBoundingBox obb) {}

    /**
     * Builds the attack's box reaching attackRange ahead of the player's eye (a horizontal plane is wide and
     * flat, a vertical plane tall and narrow, a forward box narrow both ways) and collects the living entities
     * whose centre lies inside it, plus the entity under the crosshair; never the player.
     */
    public static TargetResult findAttackTargetResult(Player player, Entity entityHit, WeaponAttributes.Attack attack,
            double attackRange) {
        Vec3 forward = player.getLookAngle();
        Vec3 side = forward.cross(new Vec3(0, 1, 0)).normalize();
        // Looking straight up or down: the side axis follows the yaw instead.
        if (side.lengthSqr() == 0) side = Vec3.directionFromRotation(0, player.getYRot()).cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(forward).normalize();
        double half = attackRange / 2, thin = 0.75;
        Vec3 extent = switch (attack.hitbox()) {
            case HORIZONTAL_PLANE -> new Vec3(attackRange, thin, half);
            case VERTICAL_PLANE -> new Vec3(thin, attackRange, half);
            case FORWARD_BOX -> new Vec3(thin, thin, half);
        };
        var box = new OrientedBoundingBox(player.getEyePosition().add(forward.scale(half)), extent, side, up, forward);
        box.updateVertex();

        List<Entity> entities = new ArrayList<>();
        if (entityHit instanceof LivingEntity && entityHit != player && entityHit.isAlive()) entities.add(entityHit);
        // The attack's angle is ignored here. Better Combat also drops targets outside the swing's
        // angle.
        for (var entity : player.level().getAllEntities()) {
            if (entity instanceof LivingEntity && entity != player && entity != entityHit && entity.isAlive()
                    && box.contains(entity.getBoundingBox().getCenter())) entities.add(entity);
        }
        return new TargetResult(entities, box);
    }
}
