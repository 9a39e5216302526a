// Stand-in for Puffish Skills' reward dispose context.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.MinecraftServer;

public final class RewardDisposeContext {
    private final MinecraftServer server;

    public RewardDisposeContext(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
