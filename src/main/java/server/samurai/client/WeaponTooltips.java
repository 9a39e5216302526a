/*
 * Registers, during client setup, description mutators for two spells. Each mutator swaps named
 * placeholders in the tooltip text for values from WeaponData.values, formatted by fmt. The
 * lambdas read WeaponData.values each time a description is built, so later changes to those
 * values show up without registering again.
 */
package server.samurai.client;

import java.math.BigDecimal;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.spell_engine.client.gui.SpellTooltip;

import server.samurai.Samurai;
import server.samurai.WeaponData;

/**
 * Fills the ability tooltips' placeholders with the current weapon values, as percentages.
 */
@EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WeaponTooltips {
  /**
   * Multiplies by 100 in decimal, so there is no binary rounding noise, then drops trailing zeros:
   * 0.25 gives "25", 0.125 gives "12.5", and 1.0 gives "100".
   */
  static String fmt(double fraction) {
    return BigDecimal.valueOf(fraction).movePointRight(2).stripTrailingZeros().toPlainString();
  }

  /** @param event mod setup, client thread */
  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    event.enqueueWork(() -> {
      SpellTooltip.addDescriptionMutator(Samurai.id("ignite"),
          args -> args.description()
              .replace("{samurai_armor}", fmt(WeaponData.values.armorReduction()))
              .replace("{samurai_vulnerability}", fmt(WeaponData.values.vulnerability())));
      SpellTooltip.addDescriptionMutator(Samurai.id("berserk"),
          args -> args.description()
              .replace("{samurai_rage_damage}", fmt(WeaponData.values.rageDamage()))
              .replace("{samurai_rage_speed}", fmt(WeaponData.values.rageSpeed()))
              .replace("{samurai_rage_movement}", fmt(WeaponData.values.rageMovement())));
    });
  }
}
