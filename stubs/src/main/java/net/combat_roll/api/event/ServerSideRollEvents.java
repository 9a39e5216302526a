// Stand-in for Combat Roll's server-side roll events.
package net.combat_roll.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ServerSideRollEvents {
    public static final PlayerStartRolling PLAYER_START_ROLLING = new PlayerStartRolling();

    public interface Listener { void onPlayerStartedRolling(ServerPlayer player, Vec3 motion); }

    public static final class PlayerStartRolling {
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void register(Listener listener) { listeners.add(listener); }

        /** Fired by the host when the server receives a player's roll, with the roll's motion. */
        public void invoke(ServerPlayer player, Vec3 motion) {
            for (var listener : listeners) listener.onPlayerStartedRolling(player, motion);
        }
    }
}
