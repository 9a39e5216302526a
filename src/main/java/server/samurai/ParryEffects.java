/*
 * Plays server-side sounds for three parry moments (block, swing, impact) and sends each one as a
 * Cue to players within 64 blocks. kind 0 marks a block, 1 a swing and 2 an impact. Each cue is
 * also handed to the server-side observer hook. On a receiving client, the registered handler
 * queues receiver onto the main thread through enqueueWork.
 */
package server.samurai;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ParryEffects {
    /**
     * No-op by default; replace it to react to each Cue a client receives. observer below gets
     * every Cue emitted here on the server.
     */
    public static Consumer<Cue> receiver = cue -> {
    };
    public static Consumer<Cue> observer = cue -> {
    };

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Cue.TYPE, Cue.CODEC,
                (cue, context) -> context.enqueueWork(() -> receiver.accept(cue)));
    }

    /**
     * Passing null as the excluded player means the acting player also receives the cue. tick
     * stamps the level's game time when it was emitted.
     */
    static void emit(ServerPlayer player, int kind, Vec3 position) {
        var cue = new Cue(player.getId(), kind, position, player.serverLevel().getGameTime());
        observer.accept(cue);
        PacketDistributor.sendToPlayersNear(player.serverLevel(), null, player.getX(), player.getY(), player.getZ(), 64,
                cue);
    }

    public static void block(ServerPlayer player) {
        // The sound and cue sit 0.55 blocks ahead along Combat.flat(player) and 1.1 blocks up.
        var position = player.position().add(Combat.flat(player).scale(0.55)).add(0, 1.1, 0);
        player.serverLevel().playSound(null, position.x, position.y, position.z, SoundEvents.ANVIL_HIT,
                SoundSource.PLAYERS, 0.3F, 1.8F);
        emit(player, 0, position);
    }

    public static void swing(ServerPlayer player) {
        var id = ResourceLocation.fromNamespaceAndPath("bettercombat", "katana_slash");
        // Uses the bettercombat katana sound when it is registered, otherwise the vanilla sweep
        // sound.
        var sound = BuiltInRegistries.SOUND_EVENT.containsKey(id)
                ? BuiltInRegistries.SOUND_EVENT.get(id) : SoundEvents.PLAYER_ATTACK_SWEEP;
        player.serverLevel().playSound(null, player.getX(), player.getY() + 1, player.getZ(), sound, SoundSource.PLAYERS,
                0.6F, 1.2F);
        emit(player, 1, player.position());
    }

    /**
     * Takes the blade segment at progress 0.1, which is keyframe 13 at 130 FPS, and clips it
     * against the target's box. If it misses, it falls back to 70% of the target's height, e.g.
     * 1.26 above the feet for a 1.8-tall target.
     */
    public static Vec3 contact(ServerPlayer player, LivingEntity target) {
        var start = ParryPath.world(ParryPath.at(ParryPath.BASE, 0.1), player.position(), player.getYRot());
        var end = ParryPath.world(ParryPath.at(ParryPath.TIP, 0.1), player.position(), player.getYRot());
        return target.getBoundingBox().clip(start, end).orElse(target.position().add(0, target.getBbHeight() * 0.7, 0));
    }

    /**
     * play only controls the sound; the impact cue is emitted either way.
     */
    public static void impact(ServerPlayer player, LivingEntity target, boolean play) {
        var position = contact(player, target);
        if (play) {
            player.serverLevel().playSound(null, position.x, position.y, position.z, SoundEvents.PLAYER_ATTACK_STRONG,
                    SoundSource.PLAYERS, 0.48F, 1.2F);
        }
        emit(player, 2, position);
    }

    /**
     * Wire format: varint actor, one byte kind, three doubles for position, then a long tick. The
     * reader must consume them in the same order, and kind only round-trips for values that fit in
     * a byte.
     */
    public record Cue(int actor, int kind, Vec3 position,
                      long tick) implements CustomPacketPayload {
        public static final Type<Cue> TYPE = new Type<>(Samurai.id("parry_fx"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Cue> CODEC = StreamCodec.of(
                (buffer, cue) -> {
                    buffer.writeVarInt(cue.actor);
                    buffer.writeByte(cue.kind);
                    buffer.writeDouble(cue.position.x);
                    buffer.writeDouble(cue.position.y);
                    buffer.writeDouble(cue.position.z);
                    buffer.writeLong(cue.tick);
                },
                buffer -> new Cue(
                        buffer.readVarInt(), buffer.readByte(),
                        new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
