// Stand-in for Better Combat's combat flags: whether a player's attacks are disabled.
package net.bettercombat.api;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

public final class CombatFlags {
    /** Set by whoever disables attacks (the host or a test); nobody is disabled by default. */
    public static Predicate<Player> attackDisabled = player -> false;

    public static boolean isAttackDisabled(Player player) { return attackDisabled.test(player); }
}
