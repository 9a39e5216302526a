/*
 * Runs the client effects with bettercombat loaded and three players at x 0, 10 and 100. Each test
 * casts or sends packets on the server, ticks the host and renders a frame. It then compares the
 * static client counters on SkillFx, CrimsonFx, ParryFx, BladeVfx and ParryClient with snapshots
 * taken before, because those counters keep growing across tests. Animation bones on each client
 * player's layer serve as flags, stored in the x of a POSITION transform, that the renderers read.
 * reset restores the players before every test, and clear removes the mobs each test spawned.
 */
package server.samurai.client;

import static net.spell_engine.internals.casting.SpellCasting.Result.DELIVERED;
import static net.spell_engine.internals.casting.SpellCasting.Result.STARTED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.bettercombat.network.Packets;
import net.bettercombat.network.ServerNetwork;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCasting;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.samurai.ParryEffects;
import server.samurai.ParryPresentation;
import server.samurai.Samurai;
import server.samurai.Scene;
import server.samurai.SkillPresentation.Cue;
import server.samurai.Visuals;

/** Jobs 22-26 and 29 with a client attached: cues, bursts, parry visuals, auras, posing and target preview. */
class ClientEffectsTest {
    static Host host;
    static Minecraft mc;
    static ServerPlayer local, remote, far;
    /**
     * JUnit makes a new instance per test by default, so this list holds only the current test's
     * mobs.
     */
    final List<Mob> mobs = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Host.start(Set.of("bettercombat"), true);
        mc = Minecraft.getInstance();
        local = host.join("Local", true);
        remote = host.join("Remote", false);
        far = host.join("Far", false);
    }

    @BeforeEach
    void reset() {
        for (var player : List.of(local, remote, far)) {
            // The effect list is copied first, because removeEffect changes it while it is being
            // walked.
            List.copyOf(player.getActiveEffects()).forEach(effect -> player.removeEffect(effect.getEffect()));
            player.setSpellCastProcess(null);
            player.serverSideSpellContainers().clear();
            // Each player starts armed with the practice katana, which the follower and aura
            // checks rely on.
            hold(player, new ItemStack(Samurai.PRACTICE.get()));
        }
        local.teleportTo(0, 0, 0);
        remote.teleportTo(10, 0, 0);
        far.teleportTo(100, 0, 0);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        local.level().setGameTime(local.level().getGameTime() + 100_000);
        // Every burst, parry motion and counter runs out.
        host.tick(25);
        // Drops any animation on every client player's layer, so bone flags from the last test do
        // not carry over.
        mc.level.players().forEach(player -> PlayerAnimationAccess.getPlayerAnimLayer(player).play(null, 1));
    }

    @AfterEach
    void clear() {
        mobs.forEach(mob -> mob.level().removeEntity(mob));
    }

    static void hold(ServerPlayer player, ItemStack stack) { Scene.hold(player, stack); }

    Mob mob(double x, double z) { return Scene.mob(local, mobs, x, z); }

    /**
     * Finds the client copy through the shared entity id; it is null until the client has loaded
     * the entity.
     */
    static Entity client(Entity entity) { return mc.level.getEntity(entity.getId()); }
    static AbstractClientPlayer client(ServerPlayer player) { return (AbstractClientPlayer) mc.level.getEntity(player.getId()); }
    /**
     * In the tests, 0 follows a parry cast, 1 follows a hit during it, and -1 means no parry.
     */
    static int phase(ServerPlayer player) { return ParryClient.phase(client(player)); }

    static void bone(ServerPlayer player, String bone, float x, float y, float z) {
        PlayerAnimationAccess.getPlayerAnimLayer(client(player)).setTransform(bone, TransformType.POSITION, new Vec3f(x, y, z));
    }

    /**
     * A flag is just the x component of the bone's position transform.
     */
    static void flag(ServerPlayer player, String bone, float value) { bone(player, bone, value, 0, 0); }

    /**
     * Reads the x back, with Vec3f.ZERO as the default, so an unset bone reads 0.
     */
    static float flag(ServerPlayer player, String bone) {
        return PlayerAnimationAccess.getPlayerAnimLayer(client(player)).get3DTransform(bone, TransformType.POSITION, 0, Vec3f.ZERO).getX();
    }

    /** Casts on every caster at once, lets the host release casts with a cast time, then the client take the cues. */
    static void cast(String skill, ServerPlayer... casters) {
        // Each caster must get STARTED or DELIVERED; the skill name is the failure message.
        for (var caster : casters) assertTrue(Set.of(STARTED, DELIVERED).contains(SpellCasting.cast(caster, Samurai.id(skill))), skill);
        // Ticks while any caster still has a cast process, capped at 40 ticks so a cast that never
        // ends cannot hang the test.
        for (int i = 0; i < 40 && Stream.of(casters).anyMatch(caster -> caster.getSpellCastProcess() != null); i++) host.tick();
        // One more tick lets the client receive the cues sent on release.
        host.tick();
    }

    static List<CrimsonFx.Follow> followers() {
        return mc.particleEngine.particles().stream().filter(CrimsonFx.Follow.class::isInstance).map(CrimsonFx.Follow.class::cast).toList();
    }

    /**
     * A set of actor ids, so two followers for one player would not show here; followers() counts
     * them.
     */
    static Set<Integer> followed() { return Set.copyOf(followers().stream().map(follow -> follow.actor).toList()); }

    /**
     * Element-wise growth of a counter array: now {3, 5} against before {1, 5} gives [2, 0].
     */
    static List<Long> since(long[] now, long[] before) { return IntStream.range(0, before.length).mapToObj(k -> now[k] - before[k]).toList(); }

    static List<Vector3f> poses(ServerPlayer player) {
        // Picks renders whose stack is the very instance in the client player's main hand and
        // returns each render's translation.
        return mc.getItemRenderer().renders.stream().filter(r -> r.stack() == client(player).getMainHandItem())
                .map(r -> r.pose().getTranslation(new Vector3f())).toList();
    }

    @Test
    void skillCuesReachTheClientDrawAndKindZeroReleases() {
        mob(10, 4);
        // Remote's existing follower, which the test expects gone once the casts are done.
        var oldFollower = followers().stream().filter(follow -> follow.actor == remote.getId()).findFirst().orElseThrow();
        flag(remote, "skillActive", 1);
        // skillKind is set on local without skillActive, to check that the swing releases only
        // active cues.
        flag(local, "skillKind", 2);
        var received = SkillFx.received.clone();
        var drawn = CrimsonFx.drawn.clone();
        cast("noto", local);
        cast("shinto_mekkyaku", remote);
        cast("tenko", remote);
        // A basic swing ends any cue still running.
        ServerNetwork.handleAttackAnimation(new Packets.AttackAnimation("slash"), host.server, remote);
        host.tick();
        mc.render(0);
        // Each of these cue kinds must arrive at least once.
        for (int kind : new int[]{0, 1, 3, 4, 7}) assertTrue(since(SkillFx.received, received).get(kind) > 0, "kind " + kind);
        // CrimsonFx draw slots 1 and 7 must each draw exactly once.
        assertEquals(List.of(1L, 1L), List.of(since(CrimsonFx.drawn, drawn).get(1), since(CrimsonFx.drawn, drawn).get(7)));
        assertFalse(oldFollower.isAlive());
        assertEquals(0, flag(remote, "skillActive"), "released");
        assertEquals(2, flag(local, "skillKind"), "no release without skillActive");
    }

    @Test
    void issenBurstsDrawAsADashStreakAndAnImpactRibbon() {
        // Both mobs stand ahead of local at the origin, and none is near remote at x 10.
        mob(0, 3);
        mob(0.4, 5);
        long received = BladeVfx.received, spawned = BladeVfx.spawned, rendered = BladeVfx.rendered, dashes = CrimsonFx.drawn[10];
        cast("issen", local, remote);
        mc.render(0);
        // Two dashes (kind 2, drawn by CrimsonFx) and one impact ribbon (kind 8): only the local dash hit.
        assertEquals(List.of(3L, 3L, 2L, 1L), List.of(BladeVfx.received - received, BladeVfx.spawned - spawned,
                CrimsonFx.drawn[10] - dashes, BladeVfx.rendered - rendered));
    }

    @Test
    void parryPhasesReachTheClientAndItsCuesDraw() {
        // The attacker stands beside local, so only local's parry is struck.
        var attacker = mob(0, 2);
        var received = ParryFx.received.clone();
        var drawn = ParryFx.drawn.clone();
        cast("parry", local, remote);
        assertEquals(List.of(0, 0), List.of(phase(local), phase(remote)));
        // The hit lands during local's parry; three ticks carry the phase and cues to the client.
        attacker.doHurtTarget(local);
        host.tick(3);
        mc.render(0);
        assertEquals(List.of(1, 0), List.of(phase(local), phase(remote)));
        // Each of the three parry cue kinds arrives and draws once.
        assertEquals(List.of(1L, 1L, 1L), since(ParryFx.received, received));
        assertEquals(List.of(1L, 1L, 1L), since(ParryFx.drawn, drawn));
        // Twenty more ticks end both parries.
        host.tick(20);
        assertEquals(List.of(-1, -1), List.of(phase(local), phase(remote)));
    }

    @Test
    void armedPlayersInRangeGetAurasTrailsAndCastRings() {
        cast("noto", local);
        cast("bushido", remote);
        // Past the cast bursts' 20 ticks: what draws now is the followers' own.
        host.tick(20);
        // Remote is left mid-cast with a single tick, so its issen cast ring is still drawn at
        // render time.
        SpellCasting.cast(remote, Samurai.id("issen"));
        host.tick();
        // Sets local's skill bones as an active skill at clock 0.1 for the followers to read.
        for (var bone : List.of("skillKind", "skillActive", "skillPhase")) flag(local, bone, 1);
        flag(local, "skillClock", 0.1F);
        var drawn = CrimsonFx.drawn.clone();
        mc.render(0);
        assertEquals(Set.of(local.getId(), remote.getId()), followed());
        // Tenko trail, no Shinto, Noto, Bushido and the issen cast ring.
        assertEquals(List.of(0L, 1L, 0L, 1L, 0L, 1L, 0L, 0L, 0L, 0L, 0L, 1L), since(CrimsonFx.drawn, drawn));
    }

    @Test
    void katanaIsPosedAtItsBonesInParryAndSkillAnimations() {
        // The attacker stands next to remote at x 10.
        var attacker = mob(10, 2);
        cast("parry", remote, local);
        attacker.doHurtTarget(remote);
        host.tick();
        // Bones are in pixels; the hands sit 5 px either side of and 2 px below the model's pivot.
        flag(remote, "parryLeft", 1);
        // 16 pixels along x is one block, so the counter pose is the left hand's +5/16 plus 1.
        bone(remote, "parryWeapon", 16, 0, 0);
        flag(local, "skillActive", 1);
        flag(local, "skillSheath", 1);
        // The weapon bone is on y and the saya bone on z, so each render's offset shows which item
        // it is.
        bone(local, "skillWeapon", 0, 16, 0);
        bone(local, "skillSaya", 0, 0, 16);
        // Third person makes local's held item render as well.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        var renders = mc.getItemRenderer().renders;
        // Clearing the shared render log keeps only this frame's renders.
        renders.clear();
        long left = ParryClient.leftRenders, right = ParryClient.rightRenders;
        mc.render(0);
        assertEquals(List.of(new Vector3f(5 / 16F + 1, 2 / 16F, 0)), poses(remote), "the counter draws in the left hand");
        assertEquals(List.of(new Vector3f(-5 / 16F, 2 / 16F, 1), new Vector3f(-5 / 16F, 2 / 16F + 1, 0)), poses(local), "saya then katana");
        assertTrue(renders.stream().anyMatch(r -> r.model().id().equals(SkillClient.SAYA)));
        // A left flag outside the counter, no flags at all: the stock draw.
        flag(local, "skillActive", 0);
        flag(local, "parryLeft", 1);
        flag(remote, "parryLeft", 0);
        renders.clear();
        mc.render(0);
        // With no bone in effect, all three players draw in the right hand at its stock offset.
        var stock = List.of(new Vector3f(-5 / 16F, 2 / 16F, 0));
        assertEquals(List.of(stock, stock, stock), List.of(poses(local), poses(remote), poses(far)));
        flag(local, "parryRight", 1);
        // The parry weapon moved 16 px along z gives a z of 1.
        bone(local, "parryWeapon", 0, 0, 16);
        renders.clear();
        mc.render(0);
        assertEquals(List.of(new Vector3f(-5 / 16F, 2 / 16F, 1)), poses(local), "the guard draws in the right hand");
        // Each hand path drew exactly once over the three frames.
        assertEquals(List.of(left + 1, right + 1), List.of(ParryClient.leftRenders, ParryClient.rightRenders));
    }

    @Test
    void targetPreviewShowsWhatASamuraiCastWouldHit() {
        // Near and further lie ahead on z, aside lies at x 4, and beyond is at 9.6, out of issen's
        // normal dash.
        var near = mob(0, 2);
        var further = mob(1, 5);
        var aside = mob(4, 0.5);
        var beyond = mob(1, 9.6);
        // One tick lets the client load the mobs.
        host.tick();
        var controller = mc.castController;
        var stock = List.of(client(near));
        // Without a cast, only the first mob in the look is targeted.
        assertEquals(stock, controller.currentTargets());
        SpellCasting.cast(local, Samurai.id("issen"));
        host.tick();
        assertEquals(Set.of(client(near), client(further)), Set.copyOf(controller.currentTargets()));
        // A yaw of -90 faces +x, so only the mob at x 4 lies ahead.
        mc.player.setYRot(-90);
        assertEquals(List.of(client(aside)), controller.currentTargets(), "recomputed for a new look");
        // Issen mastery lengthens the dash by its range modifier, as on the server; the tick turns the look back.
        local.serverSideSpellContainers().put("tree", new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0,
                List.of("samurai_rpg:tree_issen_mastery")));
        // With mastery, the dash reaches beyond at 9.6.
        host.tick();
        assertEquals(Set.of(client(near), client(further), client(beyond)), Set.copyOf(controller.currentTargets()));
        // Clears the issen cast before starting tenko.
        local.setSpellCastProcess(null);
        SpellCasting.cast(local, Samurai.id("tenko"));
        host.tick();
        assertEquals(stock, controller.currentTargets(), "the thrust is a thin ray");
        var noto = SpellRegistry.from(local.level()).getHolder(Samurai.id("noto")).orElseThrow();
        // A Noto process is set directly, not cast, to test a cast that the preview ignores.
        local.setSpellCastProcess(new SpellCast.Process(noto, 20, local.level().getGameTime()));
        host.tick();
        assertEquals(stock, controller.currentTargets(), "other casts keep the stock targets");
    }

    /**
     * Each payload goes to local's client alone.
     */
    static void send(CustomPacketPayload... payloads) { for (var payload : payloads) PacketDistributor.sendToPlayer(local, payload); }

    @Test
    void malformedCuesAreDroppedAndUnloadedActorsAreHarmless() {
        var at = new Vec3(0, 1, 2);
        var ahead = new Vec3(0, 0, 1);
        int actor = remote.getId();
        var skill = SkillFx.received.clone();
        var parry = ParryFx.received.clone();
        long bursts = BladeVfx.spawned;
        // Out-of-range kinds, NaN vectors, an infinite value, the unknown actor 9999 and a parry
        // motion 7 are mixed with valid cues and bursts.
        send(new Cue(actor, 12, at, ahead, 1, 1, 0),
                new Cue(actor, 1, at, new Vec3(Double.NaN, 0, 1), 1, 1, 0),
                new Cue(actor, 2, at, ahead, Float.POSITIVE_INFINITY, 90, 0),
                new Cue(9999, 7, at, ahead, 0, 0, 0), new Cue(9999, 0, at, ahead, 0, 0, 0),
                new Visuals.Burst(9, at, ahead, 1, 1), new Visuals.Burst(8, new Vec3(Double.NaN, 0, 0), ahead, 1, 1),
                new Visuals.Burst(8, at, ahead, 1, 1), new ParryEffects.Cue(local.getId(), 3, at, 0),
                new ParryEffects.Cue(9999, 1, at, 0), new ParryEffects.Cue(9999, 0, at, 0), new ParryPresentation.Motion(local.getId(), 7));
        host.tick();
        // Only kinds 0 and 7 count, both sent for actor 9999; the out-of-range, NaN and infinite
        // cues are dropped.
        assertEquals(List.of(1L, 0L, 0L, 0L, 0L, 0L, 0L, 1L, 0L, 0L), since(SkillFx.received, skill));
        // Only the unknown actor's kind 0 parry cue counts; kind 3 is dropped.
        assertEquals(List.of(1L, 0L, 0L), since(ParryFx.received, parry));
        // Of the three bursts, only the well-formed kind 8 one spawns.
        assertEquals(1, BladeVfx.spawned - bursts);
        // The stray motion gives local no parry phase.
        assertEquals(-1, phase(local));
        // Without the blade sprites nothing spawns.
        var sprites = BladeVfx.sprites;
        // The finally block restores the sprites, so later tests have them even if a send throws.
        BladeVfx.sprites = null;
        try {
            send(new Cue(actor, 7, at, ahead, 0, 0, 0), new Visuals.Burst(8, at, ahead, 1, 1),
                    new ParryEffects.Cue(local.getId(), 0, at, 0));
            host.tick();
        } finally {
            BladeVfx.sprites = sprites;
        }
        // Each counter still advances by one, so the packets are handled without sprites.
        assertEquals(List.of(1L, 1L, 1L), List.of(SkillFx.received[7] - skill[7], BladeVfx.spawned - bursts, ParryFx.received[0] - parry[0]));
    }

    @Test
    void followersComeAndGoWithArmsRangeAndWorld() {
        host.tick(3);
        // One follower each for local and remote; far is out of range.
        assertEquals(2, followers().size(), "one per player, however many ticks");
        assertEquals(Set.of(local.getId(), remote.getId()), followed());
        // An empty hand ends remote's follower, and a katana brings it back.
        hold(remote, ItemStack.EMPTY);
        host.tick();
        assertEquals(Set.of(local.getId()), followed());
        hold(remote, new ItemStack(Samurai.KATANA.get()));
        host.tick();
        assertEquals(Set.of(local.getId(), remote.getId()), followed());
        // Remote at 50 blocks from local loses its follower, and far at 40 gains one.
        remote.teleportTo(60, 0, 0);
        far.teleportTo(0, 0, 40);
        host.tick();
        assertEquals(Set.of(local.getId(), far.getId()), followed());
        // In the nether, local only has its own follower.
        host.server.getPlayerList().changeDimension(local, host.server.nether());
        host.tick();
        assertEquals(Set.of(local.getId()), followed());
        host.server.getPlayerList().changeDimension(local, host.server.overworld());
        remote.teleportTo(10, 0, 0);
        host.tick();
        assertEquals(Set.of(local.getId(), remote.getId(), far.getId()), followed());
    }
}
