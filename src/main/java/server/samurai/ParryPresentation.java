/*
 * Tracks each player's parry presentation phase with an expiry tick. Phase 0 is guard and 1 is
 * counter; Motion packets carry 0, 1 or 2, where 2 ends the motion. Animations go to other players
 * within 64 blocks. Each server tick ends a state when the player is dead, a spectator or not
 * holding a katana, or when it has expired. Ending a state sends phase 2 and, for invalid or guard
 * states, a parry_reset animation.
 */
package server.samurai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.spell_engine.api.spell.fx.PlayerAnimation;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.utils.AnimationHelper;

public final class ParryPresentation {
    /**
     * No-op by default; replace it to handle each Motion a client receives, run on the main thread
     * via enqueueWork.
     */
    public static Consumer<Motion> receiver = motion -> {
    };
    /**
     * Keyed by player UUID and removed on logout. guard and counter replace any existing state.
     */
    static final Map<UUID, State> states = new HashMap<>();

    public static void registerPayload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Motion.TYPE, Motion.CODEC,
                (motion, context) -> context.enqueueWork(() -> receiver.accept(motion)));
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                states.remove(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            // Only online players are checked, so a state for anyone not in the list is left for
            // the logout listener.
            for (var player : event.getServer().getPlayerList().getPlayers()) {
                var state = states.get(player.getUUID());
                if (state == null) {
                    continue;
                }
                var invalid = !player.isAlive() || player.isSpectator()
                        || !(player.getMainHandItem().getItem() instanceof Samurai.Katana);
                // Guard phase also ends as soon as the PARRY effect is gone, before until is
                // reached.
                var expired = player.serverLevel().getGameTime() >= state.until
                        || (state.phase == 0 && !player.hasEffect(Samurai.PARRY));
                if (!invalid && !expired) {
                    continue;
                }
                states.remove(player.getUUID());
                send(player, 2);
                // A counter state that only times out sends phase 2 without a reset animation.
                if (invalid || state.phase == 0) {
                    animation(player, "parry_reset");
                }
            }
        });
    }

    /**
     * Sent only to other players in the same level within 64 blocks (squared distance under 4096);
     * the acting player is excluded from this list.
     */
    static void animation(ServerPlayer player, String name) {
        AnimationHelper.sendAnimation(
                player,
                player.serverLevel().players().stream()
                        .filter(target -> target != player && target.distanceToSqr(player) < 64 * 64.0)
                        .toList(),
                SpellCast.Animation.RELEASE,
                new PlayerAnimation("samurai_rpg:" + name),
                3.25F);
    }

    static void send(ServerPlayer player, int phase) {
        PacketDistributor.sendToPlayersNear(player.serverLevel(), null, player.getX(), player.getY(), player.getZ(), 64,
                new Motion(player.getId(), phase));
    }

    public static void guard(ServerPlayer player, int ticks) {
        // Guard lasts ticks game ticks from now, or less if PARRY ends first.
        states.put(player.getUUID(), new State(0, player.serverLevel().getGameTime() + ticks));
        send(player, 0);
        animation(player, "parry_ready");
    }

    public static void counter(ServerPlayer player) {
        // The counter presentation state lasts 19 ticks.
        states.put(player.getUUID(), new State(1, player.serverLevel().getGameTime() + 19));
        send(player, 1);
        animation(player, "parry_counter_left");
    }

    /**
     * Always drops any pending counter hit. Phase 2 is sent only if a presentation state existed,
     * and no reset animation plays here.
     */
    public static void interrupt(ServerPlayer player) {
        ParryCounter.cancel(player);
        if (states.remove(player.getUUID()) != null) {
            send(player, 2);
        }
    }

    /**
     * Wire format: varint actor followed by phase as a single byte, read back in the same order.
     */
    public record Motion(int actor, int phase)
            implements CustomPacketPayload {
        public static final Type<Motion> TYPE = new Type<>(Samurai.id("parry_motion"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Motion> CODEC = StreamCodec.of(
                (buffer, motion) -> {
                    buffer.writeVarInt(motion.actor);
                    buffer.writeByte(motion.phase);
                },
                buffer -> new Motion(buffer.readVarInt(), buffer.readByte()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    record State(int phase, long until) {
    }
}
