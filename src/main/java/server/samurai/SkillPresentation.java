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
     * The client side installs receiver, which defaults to a no-op so a dedicated server ignores
     * cues.
     */
    public static Consumer<Cue> receiver = cue -> {};
    /**
     * Observer sees every cue before it is sent, including interrupt cues of kind 0.
     */
    public static Consumer<Cue> observer = cue -> {};
    /**
     * Keyed by UUID and cleared on logout, so a state never outlives the player's session; both
     * maps are touched only from server-thread events.
     */
    static final Map<UUID, State> states = new HashMap<>();
    static final Map<UUID, Long> healingSound = new HashMap<>();

    public static void payload(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Cue.TYPE, Cue.CODEC,
                (cue, ctx) -> ctx.enqueueWork(() -> receiver.accept(cue)));
    }

    public static void register() {
        SpellEvents.CASTING_ATTEMPT.POST.register(a -> {
            // Any new samurai_rpg cast cancels the running cue first, so at most one state per
            // player exists.
            if (a.caster() instanceof ServerPlayer player && a.spell().unwrapKey().orElseThrow().location().getNamespace().equals("samurai_rpg")) interrupt(player);
            return null;
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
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
                    interrupt(player);
                } else if (state.kind() == 3 && (!player.hasEffect(Samurai.NOTO) || time >= state.until())) {
                    states.remove(player.getUUID());
                    // The state is removed before emitting kind 9, so the later interrupt path
                    // cannot also emit kind 0 for this cue.
                    emit(player, 9, player.position(), player.getLookAngle(), 0, 0);
                    AnimationHelper.sendAnimation(player, player.serverLevel().players().stream().filter(p -> p != player && p.distanceToSqr(player) < 64 * 64.0).toList(), SpellCast.Animation.RELEASE, new PlayerAnimation("samurai_rpg:noto_reset", 3.25f), 1.0F);
                } else {
                    // Seven ticks after Noto starts, a second equip sound and kind 8 cue play
                    // once; the equality check keeps it to a single tick.
                    if (state.kind() == 3 && time == state.start() + 7) {
                        sound(player, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.26f, 1.4f);
                        emit(player, 8, player.position().add(0, .92, 0), player.getLookAngle(), 0, 0);
                    }
                    // Other kinds expire silently at until without an interrupt cue.
                    if (state.kind() != 3 && time >= state.until()) states.remove(player.getUUID());
                }
            }
        });
    }

    /**
     * An interrupt cue is emitted only when a state actually existed, so repeated interrupts stay
     * quiet.
     */
    public static void interrupt(ServerPlayer player) { if (states.remove(player.getUUID()) != null) emit(player, 0, player.position(), player.getLookAngle(), 0, 0); }
    /**
     * The weapon stack captured here is the one the tick loop compares against by identity.
     */
    static void state(ServerPlayer player, int kind, int duration) { states.put(player.getUUID(), new State(kind, player.serverLevel().getGameTime(), player.serverLevel().getGameTime() + duration, player.getMainHandItem())); }
    static void emit(ServerPlayer p, int k, Vec3 o, Vec3 d, double l, double a) {
        // The doubles l and a are narrowed to float because the packet carries them as floats.
        Cue c = new Cue(p.getId(), k, o, d, (float) l, (float) a, p.serverLevel().getGameTime());
        observer.accept(c);
        PacketDistributor.sendToPlayersNear(p.serverLevel(), null, p.getX(), p.getY(), p.getZ(), 64, c);
    }
    public static void buff(ServerPlayer p, int k) {
        // Noto lasts as long as its effect, for example 200 ticks if the effect has 200 left;
        // without the effect, or for other kinds, the state lasts 18 ticks.
        state(p, k, k == 3 && p.hasEffect(Samurai.NOTO) ? p.getEffect(Samurai.NOTO).getDuration() : 18);
        emit(p, k, p.position(), p.getLookAngle(), 0, 0);
        if (k == 3) sound(p, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.25f, 0.78f);
        if (k == 4) sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 0.35f, 0.8f);
        if (k == 5) sound(p, SoundEvents.BEACON_POWER_SELECT, 0.28f, 1.1f);
    }
    public static void thrust(ServerPlayer p, Vec3 from, Vec3 to) { state(p, 1, 14); emit(p, 1, from, p.getLookAngle(), from.distanceTo(to), 0); slash(p, 0.62f, 1.4f); }
    public static void moon(ServerPlayer p, double reach, double angle) { state(p, 2, 18); emit(p, 2, p.position().add(0, 1.05, 0), Combat.flat(p), reach, angle); slash(p, 0.72f, 0.82f); }
    public static void impact(ServerPlayer p, LivingEntity target, boolean heavy) { Vec3 v = target.position().add(0, target.getBbHeight() * 0.62, 0); emit(p, 7, v, p.getLookAngle(), 0, 0); if (heavy) p.serverLevel().playSound(null, v.x, v.y, v.z, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.42f, 1.12f); }
    public static void heal(ServerPlayer p) {
        emit(p, 6, p.position().add(0, 0.8, 0), p.getLookAngle(), 0, 0);
        long now = p.serverLevel().getGameTime();
        // Rate-limits the chime to once per 6 ticks; the -100 default lets the first heal always
        // play.
        if (now - healingSound.getOrDefault(p.getUUID(), -100L) >= 6) { sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 0.16f, 1.5f); healingSound.put(p.getUUID(), now); }
    }

    static void slash(ServerPlayer p, float v, float pitch) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bettercombat", "katana_slash");
        // Uses the Better Combat katana sound when it is registered and falls back to the vanilla
        // sweep otherwise.
        sound(p, BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.get(id) : SoundEvents.PLAYER_ATTACK_SWEEP, v, pitch);
    }
    static void sound(ServerPlayer p, SoundEvent event, float v, float f) { p.serverLevel().playSound(null, p.getX(), p.getY() + 1, p.getZ(), event, SoundSource.PLAYERS, v, f); }
    public record Cue(int actor, int kind, Vec3 origin, Vec3 direction, float length, float angle, long tick) implements CustomPacketPayload {
        public static final Type<Cue> TYPE = new Type<>(Samurai.id("skill_presentation"));
        /**
         * Kind is written as one byte, so kinds must stay within a signed byte; direction loses
         * precision as floats, while origin keeps full doubles.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Cue> CODEC = StreamCodec.of((b, c) -> { b.writeVarInt(c.actor); b.writeByte(c.kind); b.writeDouble(c.origin.x); b.writeDouble(c.origin.y); b.writeDouble(c.origin.z); b.writeFloat((float) c.direction.x); b.writeFloat((float) c.direction.y); b.writeFloat((float) c.direction.z); b.writeFloat(c.length); b.writeFloat(c.angle); b.writeLong(c.tick); }, b -> new Cue(b.readVarInt(), b.readByte(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), new Vec3(b.readFloat(), b.readFloat(), b.readFloat()), b.readFloat(), b.readFloat(), b.readLong()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    record State(int kind, long start, long until, ItemStack weapon) {}
}
