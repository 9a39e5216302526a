// Stand-in for Spell Engine's animation sending: each animation a player is shown playing to the players
// tracking it, recorded for whoever watches (the client side plays them).
package net.spell_engine.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.spell_engine.api.spell.fx.PlayerAnimation;
import net.spell_engine.internals.casting.SpellCast;

public final class AnimationHelper {
    public record Sent(ServerPlayer player, List<ServerPlayer> trackers, SpellCast.Animation type,
                       PlayerAnimation animation, float speed) {}

    /** Every animation sent, in order. */
    public static final List<Sent> SENT = new ArrayList<>();

    public static void sendAnimation(ServerPlayer player, List<ServerPlayer> trackers, SpellCast.Animation type,
                                     PlayerAnimation animation, float speed) {
        SENT.add(new Sent(player, List.copyOf(trackers), type, animation, speed));
    }
}
