// Host part of the stand-in network: encodes each payload through its codec, records it, and hands the bytes to the
// client attached for that player, which decodes them and runs the registered handler.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerNetwork {
    public record Sent(UUID player, ResourceLocation id, byte[] bytes) {
        /** Decodes the bytes with the registered codec and runs the registered client handler. */
        @SuppressWarnings("unchecked")
        public void deliver(RegistryAccess registries, IPayloadContext context) {
            var registration = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.PLAY_TO_CLIENT.get(id);
            var payload = registration.codec().decode(new RegistryFriendlyByteBuf(bytes, registries));
            ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(payload, context);
        }
    }

    public final List<Sent> sent = new ArrayList<>();
    private final Map<UUID, Consumer<Sent>> clients = new HashMap<>();

    public void attach(UUID player, Consumer<Sent> client) { clients.put(player, client); }
    public void connect(ServerPlayer player) {}
    public void disconnect(ServerPlayer player) { clients.remove(player.getUUID()); }

    @SuppressWarnings("unchecked")
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        var registration = PayloadRegistrar.PLAY_TO_CLIENT.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        var buffer = new RegistryFriendlyByteBuf(player.getServer().registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(buffer, payload);
        var packet = new Sent(player.getUUID(), payload.type().id(), buffer.toByteArray());
        sent.add(packet);
        var client = clients.get(player.getUUID());
        // The attached client gets the packet at once, inside send; in NeoForge packets cross the
        // connection and are handled later on the client side.
        if (client != null) client.accept(packet);
    }
}
