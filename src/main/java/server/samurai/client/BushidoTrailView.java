package server.samurai.client;

import java.util.List;

import net.bettercombat.api.fx.ParticlePlacement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import server.samurai.BushidoAttacks;

/**
 * In first person, shifts the local player's two Bushido slash trails a little lower, further ahead and tilted
 * down. Other views and other players keep the original placement.
 */
@SuppressWarnings("removal")
public final class BushidoTrailView {

  public static List<ParticlePlacement> forView(
      AbstractClientPlayer player, boolean offHandSwing, List<ParticlePlacement> placements) {
    Minecraft mc = Minecraft.getInstance();
    // Only the local player's main-hand Bushido swing, seen through its own first-person camera,
    // is adjusted.
    if (offHandSwing
        || player != mc.player
        || mc.getCameraEntity() != player
        || !mc.options.getCameraType().isFirstPerson()
        || !BushidoAttacks.active(player, player.getMainHandItem())
        || placements == null
        || placements.size() != 1) {
      return placements;
    }
    ParticlePlacement trail = placements.getFirst();
    // Two trails are recognised by their exact particle type and roll; any other placement passes
    // through unchanged.
    boolean basicSlash = trail.particle_type().equals("slash180") && trail.roll_set() == BushidoAttacks.SLASH_TILT;
    boolean windmill = trail.particle_type().equals("slash90") && trail.roll_set() == 180F - BushidoAttacks.SLASH_TILT;
    if (!basicSlash && !windmill) {
      return placements;
    }
    return List.of(new ParticlePlacement(
        trail.particle_type(),
            trail.x_addition(),
            trail.y_addition() - 0.05f, // a touch lower
            trail.z_addition() + 0.6f, // pushed out ahead
            trail.local_yaw(),
            trail.pitch_addition() - 30f, // tilted down
            trail.roll_set()));
  }
}
