// Stand-in for Better Combat's network packets the server handles.
package net.bettercombat.network;

public final class Packets {
    /** A player's swing animation; the stop symbol (or an empty name) ends the running one. */
    public record AttackAnimation(String animationName) {
        public static final String StopSymbol = "!STOP!";
    }

    /** The client's request to attack the entities its swing hitbox found, with the swing's combo count. */
    public record C2S_AttackRequest(int comboCount, int[] entityIds) {}
}
