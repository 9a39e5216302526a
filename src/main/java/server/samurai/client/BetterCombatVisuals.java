package server.samurai.client;

import net.bettercombat.api.fx.TrailAppearanceOverride;

import server.samurai.BushidoAttacks;

/** Registers the Better Combat trail tint; only loaded when Better Combat is installed. */
final class BetterCombatVisuals {

  static void register() {
    // Each Better Combat trail passes through BushidoAttacks::tint for its colour.
    TrailAppearanceOverride.register(BushidoAttacks::tint);
  }
}
