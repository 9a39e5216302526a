// Stand-in for Player Animator's access to a client player's animation stack.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) { return player.getAnimationStack(); }
}
