// Stand-in for Better Combat's mod entry point: its server config.
package net.bettercombat;

public final class BetterCombatMod {
    public static final ServerConfig config = new ServerConfig();

    public static final class ServerConfig {
        /** Whether attacks may land faster than the hurt-immunity window allows. */
        public boolean allow_fast_attacks = true;
    }
}
