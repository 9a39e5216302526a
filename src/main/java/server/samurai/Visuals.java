/*
 * Registers the client-bound payloads for blade, parry and skill visuals and sends the Burst
 * payload from the server. emit packs a burst and sends it to players near its origin. On clients
 * the handler moves the packet onto the main thread and passes it to receiver, which does nothing
 * until client code replaces it. Burst's codec writes and reads its fields in the same fixed
 * order.
 */
package server.samurai;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends blade visual bursts to clients; the client side installs {@link #receiver}.
 */
public final class Visuals {
    /** Client installs the callback. Servers never execute its reference. */
    public static Consumer<Burst> receiver = burst -> {};

    /** Registers the visual payloads and the burst receiver. */
    public static void register(RegisterPayloadHandlersEvent event) {
        ParryPresentation.registerPayload(event);
        ParryEffects.register(event);
        SkillPresentation.payload(event);
        // Payloads under this registrar share version string "2"; both sides must register them
        // with the same version to connect.
        PayloadRegistrar registrar = event.registrar("2");
        // enqueueWork runs the callback on the client main thread. receiver is read only when the
        // work runs, so a replacement installed after registration still takes effect.
        registrar.playToClient(Burst.TYPE, Burst.CODEC, (packet, context) -> context.enqueueWork(() -> receiver.accept(packet)));
    }

    /** Sends a short-lived geometric burst to nearby clients. */
    public static void emit(ServerPlayer player, int kind, Vec3 origin, Vec3 direction, double length, double angle) {
        // A null excluded player means the sending player also receives the burst; only players
        // within 64 blocks of origin in that player's level are sent it.
        PacketDistributor.sendToPlayersNear(player.serverLevel(), null, origin.x, origin.y, origin.z, 64,
                new Burst(kind, origin, direction, (float) length, (float) angle));
    }

    public record Burst(int kind, Vec3 origin, Vec3 direction, float length, float angle) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Burst> TYPE =
                new CustomPacketPayload.Type<>(Samurai.id("blade_vfx"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Burst> CODEC =
                StreamCodec.of((buffer, packet) -> {
                    buffer.writeVarInt(packet.kind);
                    // origin is sent as doubles and direction as floats. The reader below must
                    // read the same types in the same order, so changing either side alone breaks
                    // decoding.
                    buffer.writeDouble(packet.origin.x);
                    buffer.writeDouble(packet.origin.y);
                    buffer.writeDouble(packet.origin.z);
                    buffer.writeFloat((float) packet.direction.x);
                    buffer.writeFloat((float) packet.direction.y);
                    buffer.writeFloat((float) packet.direction.z);
                    buffer.writeFloat(packet.length);
                    buffer.writeFloat(packet.angle);
                }, buffer -> new Burst(buffer.readVarInt(),
                        new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                        new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()),
                        buffer.readFloat(), buffer.readFloat()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
