package server.samurai;

import net.combat_roll.api.event.ServerSideRollEvents;

/**
 * Forwards Combat Roll start events to the shared tree roll action.
 */
public final class TreeRoll {
    public static void register() {
        // The motion argument is ignored. Every roll start runs the same tree roll action.
        ServerSideRollEvents.PLAYER_START_ROLLING.register((player, motion) -> TreeCombat.roll(player));
    }
}
