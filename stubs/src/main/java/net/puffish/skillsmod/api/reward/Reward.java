// Stand-in for Puffish Skills' reward interface: what a skill grants while it is unlocked.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.level.ServerPlayer;

public interface Reward {
    /** Brings the player in line with the number of unlocked skills that carry this reward (0 takes it away). */
    void update(ServerPlayer player, int count);

    /** The reward is dropped (its category was reloaded); undo what it keeps outside the player's state. */
    void dispose(RewardDisposeContext context);
}
