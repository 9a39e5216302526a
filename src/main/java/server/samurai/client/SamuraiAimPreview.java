package server.samurai.client;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.internals.SpellModifiers;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.target.EntityRelations;
import net.spell_engine.internals.target.SpellTarget;

import server.samurai.CombatCompat;
import server.samurai.CombatData;
import server.samurai.Samurai;
import server.samurai.TreeCombat;

/**
 * Client-side target preview of the samurai strikes: the living entities a cast would hit, found
 * with the server's geometry from the synced combat values and the player's reach.
 */
public final class SamuraiAimPreview {
  /** The samurai issen, tenko and full moon casts, the ones CrimsonFx draws cast rings for. */
  public static boolean owns(SpellCast.Process process) {
    // A null process, or a spell outside this mod's namespace, never owns a preview.
    if (process == null || !process.id().getNamespace().equals(Samurai.ID)) return false;
    var path = process.id().getPath();
    return path.equals("issen") || path.equals("tenko") || path.equals("full_moon");
  }

  public static List<Entity> targets(LocalPlayer player, SpellCast.Process process) {
    var level = player.level();
    // These are the combat values last synced from the server, so the preview follows a data
    // reload.
    var values = CombatData.values;
    // Clamped like Combat.reach: 0.5 through 16 blocks.
    double reach = Math.max(0.5, Math.min(16, CombatCompat.reach(player)));
    // The cast's range modifiers (tree nodes such as issen_mastery), added like Combat.modifiedRange: never below 0.1.
    double added = SpellModifiers.of(player, process.spell()).stream().mapToDouble(modifier -> modifier.range_add).sum();
    var look = player.getLookAngle();
    var flat = new Vec3(look.x, 0, look.z).normalize();
    // The dash boxes overlap from step to step, so a set keeps each target once, in the order it
    // was found.
    var found = new LinkedHashSet<Entity>();
    switch (process.id().getPath()) {
      case "issen" -> {
        // The dash path in 0.2 steps, stopping at the first box outside the border or blocked.
        for (double distance = 0, dash = Math.max(0.1, values.dashDistance() + added); distance <= dash + 0.001; distance += 0.2) {
          var box = player.getBoundingBox().move(flat.scale(distance));
          // Once the dash is stopped, nothing beyond that point is previewed, just as the dash
          // cannot reach past it.
          if (!level.getWorldBorder().isWithinBounds(box) || !level.noCollision(player, box)) break;
          found.addAll(level.getEntitiesOfClass(LivingEntity.class, box.inflate(0.8, 0.3, 0.8),
              target -> valid(player, target)));
        }
      }
      case "tenko" -> {
        // The look ray, cut at the first solid block.
        var eyes = player.getEyePosition();
        var end = eyes.add(look.scale(Math.max(0.1, reach * values.thrustReach() + added)));
        // The clip result is the first block hit, or the ray's end when nothing is hit.
        var block = level.clip(new ClipContext(eyes, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
        // The inflated box around the ray is only a coarse filter. Each candidate's own box must
        // cross the ray to count.
        for (var target : level.getEntitiesOfClass(LivingEntity.class, new AABB(eyes, block).inflate(0.45),
            target -> valid(player, target))) {
          if (target.getBoundingBox().inflate(0.3).clip(eyes, block).isPresent()) found.add(target);
        }
      }
      case "full_moon" -> {
        // The flat cone around the look, edge inclusive, reaching half a target's width further; Great Moon lengthens it (TreeCombat.moon).
        double range = Math.max(0.1, reach * values.moonReach() + added) * TreeCombat.moon(player);
        // For example, a 150 degree cone gives cos 75°, about 0.259. Subtracting 1e-7 lets a
        // target exactly on the edge count.
        double edge = Math.cos(Math.toRadians(values.moonAngle() * 0.5)) - 1e-7;
        for (var target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range, 2, range),
            target -> valid(player, target))) {
          var offset = target.position().subtract(player.position()).multiply(1, 0, 1);
          // The reach uses full 3D distance but the cone is flat. A target almost straight above
          // or below has no flat direction and always counts.
          if (player.position().distanceTo(target.position()) <= range + target.getBbWidth() * 0.5
              && (offset.lengthSqr() < 1e-6 || flat.dot(offset.normalize()) >= edge)) found.add(target);
        }
      }
      default -> {}
    }
    // The result is an unmodifiable copy.
    return List.copyOf(found);
  }

  /** The server's target rules (Combat.valid and Combat.visible) for the local player. */
  static boolean valid(LocalPlayer player, LivingEntity target) {
    return target != player && target.isAlive() && !target.isSpectator() && !(target instanceof ArmorStand)
        && EntityRelations.actionAllowed(SpellTarget.FocusMode.AREA, SpellTarget.Intent.HARMFUL, player, target)
        && EntityRelations.allowedToHurt(player, target) && player.hasLineOfSight(target);
  }
}
