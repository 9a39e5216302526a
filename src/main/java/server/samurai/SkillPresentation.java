/*
 * Tracks one running skill cue per player on the server and broadcasts Cue packets so nearby
 * clients can draw effects and animations. The entry points buff, thrust and moon record a State
 * and emit a cue, while impact and heal only emit. All of them also play sounds. A per-tick
 * listener ends states when their time runs out or when the player stops holding the starting
 * weapon. Casting another samurai_rpg spell, dying or changing dimension interrupts the state, and
 * logging out discards it. The observer sees every emitted cue on the server, and the receiver
 * handles incoming cues on the client.
 */
package server.samurai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.fx.PlayerAnimation;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.utils.AnimationHelper;

/** Public, lifecycle-aware effect/animation intent for remote players. */
public final class SkillPresentation {
    /**
     * Both hooks default to doing nothing and can be replaced. The receiver is called on the
     * client's main thread through enqueueWork, and the observer is called synchronously on every
     * emit, before the packet is sent.
     */
    public static Consumer<Cue> receiver = cue -> {};
    public static Consumer<Cue> observer = cue -> {};
    /**
     * Holds at most one State per player UUID, and a new state() call replaces the previous one
     * without emitting anything.
     */
    static final Map<UUID, State> states = new HashMap<>();
    /**
     * Records the game tick at which each player's heal chime last played, and is used to throttle
     * that sound.
     */
    static final Map<UUID, Long> healingSound = new HashMap<>();

    public static void payload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Cue.TYPE, Cue.CODEC,
                (cue, context) -> context.enqueueWork(() -> receiver.accept(cue)));
    }

    public static void register() {
        SpellEvents.CASTING_ATTEMPT.POST.register(args -> {
            // A new cast of any spell in the samurai_rpg namespace first cancels the player's
            // running cue, which sends kind 0 if there was one.
            if (args.caster() instanceof ServerPlayer player && args.spell().unwrapKey().orElseThrow().location().getNamespace().equals("samurai_rpg")) interrupt(player);
            return null;
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Logging out drops both entries silently, with no interrupt cue.
            states.remove(event.getEntity().getUUID());
            healingSound.remove(event.getEntity().getUUID());
        });
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) interrupt(player);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) interrupt(player);
        });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post post) -> {
            for (var player : post.getServer().getPlayerList().getPlayers()) {
                var state = states.get(player.getUUID());
                if (state == null) continue;
                long time = player.serverLevel().getGameTime();
                // A running cue only survives while the player keeps holding the melee weapon it started with.
                if (!player.isAlive() || player.isSpectator() || player.getMainHandItem() != state.weapon() || !CombatCompat.melee(player.getMainHandItem())) {
                    // Also reached when the main hand holds a different ItemStack object, even an
                    // equal one, because the check compares references with !=.
                    interrupt(player);
                } else if (state.kind() == 3 && (!player.hasEffect(Samurai.NOTO) || time >= state.until())) {
                    states.remove(player.getUUID());
                    emit(player, 9, player.position(), player.getLookAngle(), 0, 0);
                    AnimationHelper.sendAnimation(player, player.serverLevel().players().stream().filter(target -> target != player && target.distanceToSqr(player) < 64 * 64.0).toList(), SpellCast.Animation.RELEASE, new PlayerAnimation("samurai_rpg:noto_reset", 3.25f), 1.0F);
                } else {
                    // Fires once, exactly seven ticks after the state started. For example, a
                    // state started at tick 500 fires at tick 507 and plays the second sound plus
                    // a kind 8 cue at chest height.
                    if (state.kind() == 3 && time == state.start() + 7) {
                        sound(player, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.26f, 1.4f);
                        emit(player, 8, player.position().add(0, .92, 0), player.getLookAngle(), 0, 0);
                    }
                    // Every kind except 3 simply expires at its end tick, without emitting a cue.
                    if (state.kind() != 3 && time >= state.until()) states.remove(player.getUUID());
                }
            }
        });
    }

    /**
     * A cue is sent only when a state was actually removed, so repeated interrupts send nothing.
     */
    public static void interrupt(ServerPlayer player) { if (states.remove(player.getUUID()) != null) emit(player, 0, player.position(), player.getLookAngle(), 0, 0); }
    /**
     * The end tick is the start tick plus the duration, so a state started at tick 1000 with
     * duration 18 ends at 1018. The weapon field keeps the current main-hand stack for the later
     * identity check.
     */
    static void state(ServerPlayer player, int kind, int duration) { states.put(player.getUUID(), new State(kind, player.serverLevel().getGameTime(), player.serverLevel().getGameTime() + duration, player.getMainHandItem())); }
    static void emit(ServerPlayer player, int kind, Vec3 origin, Vec3 direction, double length, double angle) {
        // The doubles length and angle are narrowed to float because the packet carries them as floats.
        Cue cue = new Cue(player.getId(), kind, origin, direction, (float) length, (float) angle, player.serverLevel().getGameTime());
        observer.accept(cue);
        // Goes to players within 64 blocks of the actor. Passing null as the excluded player means
        // the actor receives the cue too.
        PacketDistributor.sendToPlayersNear(player.serverLevel(), null, player.getX(), player.getY(), player.getZ(), 64, cue);
    }
    public static void buff(ServerPlayer player, int kind) {
        // For kind 3 with NOTO active, the state lasts the effect's remaining duration, for
        // example 200 ticks. Every other case lasts 18 ticks.
        state(player, kind, kind == 3 && player.hasEffect(Samurai.NOTO) ? player.getEffect(Samurai.NOTO).getDuration() : 18);
        emit(player, kind, player.position(), player.getLookAngle(), 0, 0);
        if (kind == 3) sound(player, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.25f, 0.78f);
        if (kind == 4) sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.35f, 0.8f);
        if (kind == 5) sound(player, SoundEvents.BEACON_POWER_SELECT, 0.28f, 1.1f);
    }
    /**
     * The cue length is the distance between the two points, so a thrust from (0,0,0) to (0,0,6)
     * sends 6.
     */
    public static void thrust(ServerPlayer player, Vec3 from, Vec3 to) { state(player, 1, 14); emit(player, 1, from, player.getLookAngle(), from.distanceTo(to), 0); slash(player, 0.62f, 1.4f); }
    public static void moon(ServerPlayer player, double reach, double angle) { state(player, 2, 18); emit(player, 2, player.position().add(0, 1.05, 0), Combat.flat(player), reach, angle); slash(player, 0.72f, 0.82f); }
    /**
     * Creates no State. The cue is placed at 62% of the target's height, so a 1.8-block target
     * gets y plus 1.116.
     */
    public static void impact(ServerPlayer player, LivingEntity target, boolean heavy) { Vec3 position = target.position().add(0, target.getBbHeight() * 0.62, 0); emit(player, 7, position, player.getLookAngle(), 0, 0); if (heavy) player.serverLevel().playSound(null, position.x, position.y, position.z, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.42f, 1.12f); }
    public static void heal(ServerPlayer player) {
        emit(player, 6, player.position().add(0, 0.8, 0), player.getLookAngle(), 0, 0);
        long now = player.serverLevel().getGameTime();
        // The -100 default makes the first heal always chime. After a chime at tick 100, a heal at
        // tick 104 (gap 4) stays silent but still emits its cue, and one at tick 106 chimes again.
        if (now - healingSound.getOrDefault(player.getUUID(), -100L) >= 6) { sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.16f, 1.5f); healingSound.put(player.getUUID(), now); }
    }

    static void slash(ServerPlayer player, float volume, float pitch) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bettercombat", "katana_slash");
        // Falls back to the vanilla sweep sound when the Better Combat katana sound is not
        // registered.
        sound(player, BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.get(id) : SoundEvents.PLAYER_ATTACK_SWEEP, volume, pitch);
    }
    /**
     * The sound plays one block above the player's feet, and the null player argument lets the
     * caster hear it too.
     */
    static void sound(ServerPlayer player, SoundEvent event, float volume, float pitch) { player.serverLevel().playSound(null, player.getX(), player.getY() + 1, player.getZ(), event, SoundSource.PLAYERS, volume, pitch); }
    public record Cue(int actor, int kind, Vec3 origin, Vec3 direction, float length, float angle, long tick) implements CustomPacketPayload {
        public static final Type<Cue> TYPE = new Type<>(Samurai.id("skill_presentation"));
        /**
         * The read order must mirror the write order. Kind travels as a single byte, the direction
         * is narrowed to floats, and the origin keeps full double precision.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Cue> CODEC = StreamCodec.of((buffer, cue) -> { buffer.writeVarInt(cue.actor); buffer.writeByte(cue.kind); buffer.writeDouble(cue.origin.x); buffer.writeDouble(cue.origin.y); buffer.writeDouble(cue.origin.z); buffer.writeFloat((float) cue.direction.x); buffer.writeFloat((float) cue.direction.y); buffer.writeFloat((float) cue.direction.z); buffer.writeFloat(cue.length); buffer.writeFloat(cue.angle); buffer.writeLong(cue.tick); }, buffer -> new Cue(buffer.readVarInt(), buffer.readByte(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()), buffer.readFloat(), buffer.readFloat(), buffer.readLong()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /**
     * The weapon field is the exact main-hand stack captured when the state began. Start and end
     * are game ticks.
     */
    record State(int kind, long start, long until, ItemStack weapon) {}
}
