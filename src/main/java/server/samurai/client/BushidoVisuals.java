/*
 * Client-side mod-bus listener that registers the Better Combat trail hook during client setup.
 */
package server.samurai.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import server.samurai.CombatCompat;

/** Client-only setup for the optional Better Combat visual seam. */
@EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BushidoVisuals {

  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    // Skipped unless CombatCompat reports Better Combat present. The registration is queued with
    // enqueueWork instead of run inside the event.
    if (CombatCompat.installed()) {
      event.enqueueWork(BetterCombatVisuals::register);
    }
  }
}
