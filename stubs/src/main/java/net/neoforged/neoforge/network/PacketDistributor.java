// Stand-in for NeoForge's packet distributor.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { player.getServer().network().send(player, payload); }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
        for (var player : level.players())
            if (player != excluded && player.position().distanceToSqr(new net.minecraft.world.phys.Vec3(x, y, z)) < radius * radius) sendToPlayer(player, payload);
    }
}
