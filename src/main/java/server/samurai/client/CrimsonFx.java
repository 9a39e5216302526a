/*
 * Draws client-side crimson ribbon effects around samurai players, built from camera-relative
 * quads. There are two kinds of effect: a long-lived Follow attached to each nearby living player
 * holding a melee item, and a one-shot Burst spawned from a skill cue or a dash. tick() keeps the
 * shared followers map in step with the current level, adding at most one Follow per entity id. A
 * Follow takes itself out of the map when its player no longer qualifies. Both kinds draw through
 * Ink's line, arc, spark and helix helpers in one of three colour channels, and both bump the
 * drawn counter for the kind they render.
 */
package server.samurai.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;

import server.samurai.CombatCompat;
import server.samurai.ParryPath;
import server.samurai.Samurai;
import server.samurai.SkillPaths;
import server.samurai.SkillPresentation;
import server.samurai.Visuals;

/// Samurai's silhouette language: persistent moonlight around armed samurai and single-use slashes
/// when abilities release.
public final class CrimsonFx {
    /**
     * Keyed by entity id. tick() checks containsKey before adding, so each actor has at most one
     * live Follow here.
     */
    static final Map<Integer, Follow> followers = new HashMap<>();
    /**
     * The level the current followers were created in. tick() compares it with client.level to
     * detect a level change and discard every Follow from the old level.
     */
    static ClientLevel world;

    /// Per-kind draw counters.
    public static final long[] drawn = new long[12];

    /**
     * An actor with no Follow is ignored. The map entry is removed before remove() runs, so
     * Follow.remove finds nothing left to evict.
     */
    public static void cancel(int actor) {
        var fx = followers.remove(actor);
        if (fx != null) fx.remove();
    }

    /**
     * Kind 0 is a cancel signal for the actor's Follow; every other kind spawns a Burst. Cues that
     * arrive before a level exists or before BladeVfx.sprites is set are dropped, not queued.
     */
    public static void cue(SkillPresentation.Cue cue) {
        var client = Minecraft.getInstance();
        if (client.level == null || BladeVfx.sprites == null) return;
        if (cue.kind() == 0) {
            cancel(cue.actor());
            return;
        }
        // Burst clamps the length to 0..48 blocks and the angle to 1..180 degrees, so out-of-range
        // cue values cannot produce huge geometry.
        client.particleEngine.add(new Burst(client.level, cue.kind(), cue.actor(),
                cue.origin(), cue.direction(), cue.length(), cue.angle()));
    }

    /// Draws the dash streak for a movement burst.
    public static void dash(Visuals.Burst burst) {
        var client = Minecraft.getInstance();
        if (client.level == null || BladeVfx.sprites == null) return;
        // Kind 10 is the dash streak with a 12-tick lifetime. It has no actor (-1) and no angle; 0
        // is clamped to 1 degree, but kind 10 never reads the angle.
        client.particleEngine.add(new Burst(client.level, 10, -1,
                burst.origin(), burst.direction(), burst.length(), 0));
    }

    /**
     * Level reconciliation runs even while paused or before sprites load. Only the spawning scan
     * is skipped in those cases.
     */
    public static void tick() {
        var client = Minecraft.getInstance();
        if (client.level != world) {
            // Iterates over a copy because Follow.remove deletes from followers, and removing
            // during iteration of the live values view would throw
            // ConcurrentModificationException.
            for (var fx : List.copyOf(followers.values())) fx.remove();
            followers.clear();
            world = client.level;
        }
        if (world == null || client.player == null
                || client.isPaused() || BladeVfx.sprites == null) return;
        for (var player : world.players()) {
            // Compares squared distance against 48 squared, which avoids a square root.
            // Follow.tick drops a player once beyond the same 48-block radius.
            if (!player.isAlive() || player.distanceToSqr(client.player) >= 48D * 48D) continue;
            if (!CombatCompat.melee(player.getMainHandItem())
                    || followers.containsKey(player.getId())) continue;
            // The Follow constructor reads the entity's position right away. This is valid here
            // because the player was just taken from the same level.
            var fx = new Follow(world, player.getId());
            followers.put(player.getId(), fx);
            client.particleEngine.add(fx);
        }
    }

    /// Shared ribbon geometry for the samurai effects, tinted per channel.
    static abstract class Ink extends ParryFx.Sheet {
        Ink(ClientLevel level, Vec3 center) { super(level, center); }

        /**
         * Channel 0 is a dark red, channel 1 a brighter crimson, and any other channel a pale
         * pink-white. Vertices are written relative to center, which every caller passes as the
         * camera position. Alpha is clamped to 0..1 before it is written.
         */
        @Override
        void point(VertexConsumer consumer, Vec3 center, Vec3 point, float u, float v, int channel, float alpha) {
            float red = channel == 0 ? 0.43F : channel == 1 ? 0.86F : 1F;
            float green = channel == 0 ? 0.018F : channel == 1 ? 0.08F : 0.76F;
            float blue = channel == 0 ? 0.07F : channel == 1 ? 0.23F : 0.70F;
            consumer.addVertex((float) (point.x - center.x), (float) (point.y - center.y),
                            (float) (point.z - center.z)).setUv(sprite.getU(u), sprite.getV(v))
                    .setColor(red, green, blue, Math.clamp(alpha, 0F, 1F))
                    .setLight(15728880);
        }

        /**
         * Draws a quad that is thickness wide on each side at from and a quarter of that at to, so
         * each line tapers to a point-like end. For example, thickness 0.1 with a unit side gives
         * edges at plus or minus 0.1 at from and 0.025 at to. The side vector is not normalised
         * here, so its length also scales the width.
         */
        void line(VertexConsumer consumer, Vec3 center, Vec3 from, Vec3 to, Vec3 side,
                  double thickness, int channel, float alpha) {
            var width = side.scale(thickness);
            quad(consumer, center, from.subtract(width), to.subtract(width.scale(0.25D)),
                    to.add(width.scale(0.25D)), from.add(width), channel, alpha);
        }

        /**
         * Sweeps from angle start to start plus sweep in 32 segments, in the plane spanned by
         * startAxis and sweepAxis around hub. The path is a circle only when both axes are
         * perpendicular unit vectors. Width and alpha both follow the taper, so even a full 2π
         * ring pinches shut at its start angle.
         */
        void arc(VertexConsumer consumer, Vec3 center, Vec3 hub, Vec3 startAxis, Vec3 sweepAxis,
                 double radius, double start, double sweep, double thickness, int channel, float alpha) {
            int steps = 32;
            for (int step = 0; step < steps; step++) {
                var s0 = start + sweep * step / steps;
                var s1 = start + sweep * (step + 1) / steps;
                // A sine over the segment midpoints: step 0 gives about 0.049, steps 15 and 16
                // about 0.999, and step 31 about 0.049 again.
                var taper = Math.sin(Math.PI * (step + 0.5D) / steps);
                var w = thickness * taper;
                var d0 = startAxis.scale(Math.cos(s0)).add(sweepAxis.scale(Math.sin(s0)));
                var d1 = startAxis.scale(Math.cos(s1)).add(sweepAxis.scale(Math.sin(s1)));
                quad(consumer, center, hub.add(d0.scale(radius - w)), hub.add(d1.scale(radius - w)),
                        hub.add(d1.scale(radius + w)), hub.add(d0.scale(radius + w)),
                        channel, alpha * (float) taper);
            }
        }

        /**
         * Shards are spaced by roughly 137.5 degrees, so successive shards never line up. Each
         * shard moves outward as progress rises and thins to zero width at progress 1. Every third
         * shard uses the pale channel 2.
         */
        void sparks(VertexConsumer consumer, Vec3 center, Vec3 hub, Vec3 side, Vec3 up,
                    double progress, double reach, int count, float alpha) {
            for (int spark = 0; spark < count; spark++) {
                var angle = spark * 2.39996D;
                var shard = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
                // The shard direction rotated 90 degrees in the side/up plane. Used as the width
                // axis, it keeps each shard's width across its length.
                var drift = side.scale(-Math.sin(angle)).add(up.scale(Math.cos(angle)));
                // For example, with reach 0.75, progress 0.5 and spark 1: 0.75 × 0.7 × 0.78 ≈ 0.41
                // blocks from the hub.
                var distance = reach * (0.2D + progress) * (0.6D + (spark % 3) * 0.18D);
                line(consumer, center, hub.add(shard.scale(distance)),
                        hub.add(shard.scale(distance + 0.08D + 0.2D * progress)),
                        drift, 0.013D * (1 - progress), spark % 3 == 0 ? 2 : 1, alpha);
            }
        }

        /**
         * 36 segments of 0.18 rad each give about 6.48 rad, just over one turn, rising from foot
         * to foot plus height. The circle lies in world x/z, whatever way the player faces. The
         * ribbon is vertical, with a half-height of 0.1 on channel 0 and 0.025 otherwise,
         * sine-tapered at both ends.
         */
        void helix(VertexConsumer consumer, Vec3 center, Vec3 foot, double radius,
                   double angle0, double height, int channel, float alpha) {
            int segments = 36;
            for (int step = 0; step < segments; step++) {
                var a0 = angle0 + step * 0.18D;
                var a1 = angle0 + (step + 1) * 0.18D;
                var y0 = height * step / segments;
                var y1 = height * (step + 1) / segments;
                var ribbon = (channel == 0 ? 0.1D : 0.025D)
                        * Math.sin(Math.PI * (step + 0.5D) / segments);
                var p0 = foot.add(Math.cos(a0) * radius, y0, Math.sin(a0) * radius);
                var p1 = foot.add(Math.cos(a1) * radius, y1, Math.sin(a1) * radius);
                quad(consumer, center, p0.add(0, -ribbon, 0), p1.add(0, -ribbon, 0),
                        p1.add(0, ribbon, 0), p0.add(0, ribbon, 0), channel, alpha);
            }
        }
    }

    /// Follows an armed player and draws cast, release and stance effects around them.
    static final class Follow extends Ink {
        final int actor;

        /**
         * A lifetime of Integer.MAX_VALUE means a Follow never ages out; only the checks in tick()
         * end it. getEntity must be non-null when this runs.
         */
        Follow(ClientLevel level, int actor) {
            super(level, level.getEntity(actor).position());
            this.actor = actor;
            lifetime = Integer.MAX_VALUE;
        }

        /**
         * The identity check keeps a stale instance from evicting a newer Follow that tick() has
         * since registered for the same id.
         */
        @Override
        public void remove() {
            super.remove();
            if (followers.get(actor) == this) followers.remove(actor);
        }

        @Override
        public void tick() {
            var client = Minecraft.getInstance();
            // These mirror the spawn conditions in CrimsonFx.tick: the entity is still a client
            // player, alive, within 48 blocks of the local player, and holding a melee item.
            if (!(level.getEntity(actor) instanceof AbstractClientPlayer player)
                    || !player.isAlive() || client.player == null
                    || player.distanceToSqr(client.player) > 48D * 48D
                    || !CombatCompat.melee(player.getMainHandItem())) {
                remove();
                return;
            }
            // Re-centres the box on the player each tick, padded by 4 blocks, so the rings,
            // helices and slashes drawn around the player stay inside it.
            setBoundingBox(player.getBoundingBox().inflate(4));
            // Only counts ticks. Nothing here compares age with lifetime.
            age++;
        }

        /**
         * Draws up to five independent layers that can stack in one frame: a cast preview, a
         * release slash, and the Noto, Shinto and Bushido stance effects.
         */
        @Override
        public void render(VertexConsumer consumer, Camera camera, float partial) {
            if (!(level.getEntity(actor) instanceof AbstractClientPlayer player)) return;
            var center = player.getPosition(partial);
            var eye = camera.getPosition();
            var up = new Vec3(0, 1, 0);
            var look = player.getLookAngle();
            var right = look.cross(up).normalize();
            // A straight up or down look makes the cross product vanish, so the frame falls back
            // to the world x axis.
            if (right.lengthSqr() < 0.01D) right = new Vec3(1, 0, 0);
            // Player ticks converted to seconds at 20 ticks per second, smoothed by the partial
            // tick.
            double time = (player.tickCount + partial) / 20D;

            SpellCast.Process cast = ((SpellCaster.Player) player).getSpellCastProcess();
            // Only casts that SamuraiAimPreview.owns accepts get a preview.
            if (cast != null && SamuraiAimPreview.owns(cast)) {
                // The spell path picks the same kind numbers used by release slashes and Bursts:
                // issen is 6, tenko is 1, and any other path is 2.
                int kind = cast.id().getPath().equals("issen") ? 6
                        : cast.id().getPath().equals("tenko") ? 1
                        : 2;
                // Share of the cast already elapsed, clamped to 0..1. Math.max(1, ...) avoids
                // dividing by zero for a zero-length cast. For example, 10 of 20 ticks gives 0.5.
                double fraction = Math.clamp((cast.spellCastTicksSoFar(level.getGameTime()) + partial)
                        / Math.max(1, cast.length()), 0F, 1F);
                drawn[11]++;
                var casterEye = center.add(0, 1, 0).add(look.scale(0.5D));
                // Three arcs of 1.7 rad each. Even rings turn at +2 rad/s and odd rings at -2,
                // offset 2.1 rad apart. The radius shrinks by up to 45% as the cast completes;
                // kind 2 goes from 1.2 to 0.66. Tenko rings stand in the right/up plane, and the
                // others lie flat in world x/z.
                for (int ring = 0; ring < 3; ring++) {
                    var radius = (kind == 2 ? 1.2D : 0.75D)
                            * (1D - fraction * 0.45D);
                    var offset = time * (ring % 2 == 0 ? 2D : -2D) + ring * 2.1D;
                    arc(consumer, eye, casterEye,
                            kind == 1 ? right : new Vec3(1, 0, 0),
                            kind == 1 ? up : new Vec3(0, 0, 1),
                            radius, offset, 1.7D, 0.025D + fraction * 0.018D,
                            1, (float) (0.22D + fraction * 0.4D));
                }
                // Each rune cycles its phase at 0.8 per second and sits (1 - phase) × 1.1 from
                // casterEye. It moves inward while its alpha rises, then jumps back out when the
                // phase wraps.
                for (int rune = 0; rune < 6; rune++) {
                    var phase = (time * 0.8D + rune / 6D) % 1D;
                    var angle = rune * 2.39996D;
                    var direction = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
                    var point = casterEye.add(direction.scale((1 - phase) * 1.1D));
                    line(consumer, eye, point.add(direction.scale(0.15D)), point, up,
                            0.012D, 2, (float) (phase * 0.55D));
                }
            }

            // The X position of several named animation parts is read as plain numbers: the skill
            // kind, a swing clock, and two on/off flags.
            var animation = PlayerAnimationAccess.getPlayerAnimLayer(player);
            int animatedKind = Math.round(animation.get3DTransform("skillKind", TransformType.POSITION, partial, Vec3f.ZERO).getX());
            double swing = animation.get3DTransform("skillClock", TransformType.POSITION, partial, Vec3f.ZERO).getX();
            // A slash is drawn only for kinds 1, 2 and 6, when both flags exceed 0.5 and the clock
            // is strictly between 0 and 0.27.
            boolean animating = (animatedKind == 1
                    || animatedKind == 2
                    || animatedKind == 6)
                    && animation.get3DTransform("skillActive", TransformType.POSITION, partial, Vec3f.ZERO).getX() > 0.5F
                    && animation.get3DTransform("skillPhase", TransformType.POSITION, partial, Vec3f.ZERO).getX() > 0.5F
                    && swing > 0D && swing < 0.27D;
            if (animating) {
                var base = animatedKind == 1
                        ? SkillPaths.TENKO_RELEASE_BASE
                        : animatedKind == 2
                        ? SkillPaths.FULL_MOON_RELEASE_BASE
                        : SkillPaths.ISSEN_RELEASE_BASE;
                var tip = animatedKind == 1
                        ? SkillPaths.TENKO_RELEASE_TIP
                        : animatedKind == 2
                        ? SkillPaths.FULL_MOON_RELEASE_TIP
                        : SkillPaths.ISSEN_RELEASE_TIP;
                // A trailing window 0.1 clock units long behind the current clock, clamped at 0.
                // For example, swing 0.05 gives from 0 and 16 steps of about 0.003.
                var from = Math.max(0D, swing - 0.1D);
                // Interpolates yaw with wrap-around handling, so the slash does not spin when the
                // yaw crosses the ±180 boundary.
                float yaw = Mth.rotLerp(partial, player.yRotO, player.getYRot());
                // All three strands end on the tip path but start 15%, 55% and 94% of the way from
                // base to tip, so strand 2 is a narrow band at the blade edge. Each strand's index
                // is its colour channel. Alpha ramps from the tail step to the head step, up to
                // 0.9 for strand 2 and 0.42 for the others.
                for (int strand = 0; strand < 3; strand++) {
                    for (int step = 0; step < 16; step++) {
                        double stroke0 = from + (swing - from) * step / 16D;
                        double stroke1 = from + (swing - from) * (step + 1) / 16D;
                        double edge = strand == 0 ? 0.15D : strand == 1 ? 0.55D : 0.94D;
                        var a0 = SkillPaths.at(base, stroke0);
                        var o0 = SkillPaths.at(tip, stroke0);
                        var a1 = SkillPaths.at(base, stroke1);
                        var o1 = SkillPaths.at(tip, stroke1);
                        quad(consumer, eye,
                                ParryPath.world(a0.lerp(o0, edge), center, yaw),
                                ParryPath.world(a1.lerp(o1, edge), center, yaw),
                                ParryPath.world(o1, center, yaw),
                                ParryPath.world(o0, center, yaw),
                                strand, (float) ((step + 1) / 16D * (strand == 2 ? 0.9D : 0.42D)));
                    }
                }
                drawn[animatedKind]++;
            }

            // Noto draws a short horizontal bar along the look direction, 0.27 to the player's
            // right and 0.95 up, with a pulsing ring around it. The pulse is 0.5 +
            // 0.5·sin(5·time), between 0 and 1.
            if (player.hasEffect(Samurai.NOTO)) {
                var ridge = center.add(right.scale(0.27D)).add(0, 0.95D, 0);
                double pulse = 0.5D + 0.5D * Math.sin(time * 5D);
                line(consumer, eye, ridge.subtract(look.scale(0.27D)), ridge.add(look.scale(0.27D)),
                        up, 0.018D, 1, (float) (0.25D + pulse * 0.3D));
                arc(consumer, eye, ridge, right, up, 0.1D + pulse * 0.03D, 0D,
                        Math.PI * 2D, 0.008D, 2, 0.65F);
                drawn[3]++;
            }
            // Shinto draws two flat rings at 0.06 and 0.76 up, turning in opposite directions. It
            // adds an upright arc of radius 0.85 drawn twice, wide in channel 0 and then a thin
            // channel-2 core over it, plus five leaves rising one block per cycle.
            if (player.hasEffect(Samurai.SHINTO)) {
                for (int ring = 0; ring < 2; ring++) {
                    arc(consumer, eye, center.add(0, 0.06D + ring * 0.7D, 0),
                            new Vec3(1, 0, 0), new Vec3(0, 0, 1), 0.72D,
                            time * (ring == 0 ? 1D : -1D) + ring * 2.5D, 4.2D,
                            0.065D, 1, 0.7F);
                }
                arc(consumer, eye, center.add(0, 0.85D, 0), right, up, 0.85D, time * 0.7D,
                        4.4D, 0.055D, 0, 0.65F);
                arc(consumer, eye, center.add(0, 0.85D, 0), right, up, 0.85D, time * 0.7D,
                        4.4D, 0.012D, 2, 0.65F);
                for (int leaf = 0; leaf < 5; leaf++) {
                    var angle = leaf * 2.4D - time * 0.4D;
                    var phase = (time * 0.6D + leaf * 0.2D) % 1D;
                    var point = center.add(Math.cos(angle) * 0.45D, 0.25D + phase,
                            Math.sin(angle) * 0.45D);
                    line(consumer, eye, point, point.add(0, 0.13D, 0), right, 0.015D,
                            2, (float) (Math.sin(phase * Math.PI) * 0.7D));
                }
                drawn[4]++;
            }
            // Bushido draws two helix strands whose index doubles as the channel, so strand 0 has
            // the wider ribbon. It adds a base ring and seven petals.
            if (player.hasEffect(Samurai.BUSHIDO)) {
                for (int strand = 0; strand < 2; strand++) {
                    helix(consumer, eye, center.add(0, 0.04D, 0), 0.58D,
                            time * 2D, 1.7D, strand, strand == 0 ? 0.65F : 0.8F);
                }
                for (int petal = 0; petal < 7; petal++) {
                    var angle = petal * 2.4D;
                    // The phase advances 1.2 per second, so each petal climbs 1.5 blocks in about
                    // 0.83 seconds and narrows to zero width as it goes.
                    var phase = (time * 1.2D + petal * 0.17D) % 1D;
                    var point = center.add(Math.cos(angle) * 0.55D,
                            0.05D + phase * 1.5D, Math.sin(angle) * 0.55D);
                    line(consumer, eye, point, point.add(-Math.cos(angle) * 0.15D, 0.35D,
                                    -Math.sin(angle) * 0.15D), right, 0.035D * (1D - phase),
                            petal % 3 == 0 ? 2 : 1,
                            (float) (Math.sin(phase * Math.PI) * 0.7D));
                }
                arc(consumer, eye, center.add(0, 0.04D, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                        0.82D, time, 5.4D, 0.04D, 0, 0.6F);
                drawn[5]++;
            }
        }
    }

    /// A short-lived effect whose shape depends on the cue kind.
    static final class Burst extends Ink {
        /**
         * Selects both the shape drawn and the lifetime.
         */
        final int kind;
        final int actor;
        final Vec3 at;
        final Vec3 forward;
        final Vec3 right;
        final Vec3 up;
        final double length;
        final double angle;

        Burst(ClientLevel level, int kind, int actor, Vec3 at, Vec3 forward, float length, float angle) {
            super(level, at);
            this.kind = kind;
            this.actor = actor;
            this.at = at;
            // A near-zero direction falls back to +z, so normalize never sees a zero vector.
            this.forward = forward.lengthSqr() < 0.001D ? new Vec3(0, 0, 1) : forward.normalize();
            var side = this.forward.cross(new Vec3(0, 1, 0));
            // A vertical forward has no horizontal cross product, so right falls back to +x.
            this.right = side.lengthSqr() < 0.001D ? new Vec3(1, 0, 0) : side.normalize();
            // Completes the frame, with up perpendicular to both right and forward.
            this.up = this.right.cross(this.forward).normalize();
            this.length = Math.clamp(length, 0F, 48F);
            // Converted from clamped degrees to radians. Only the kind 2 branch reads this field.
            this.angle = Math.toRadians(Math.clamp(angle, 1F, 180F));
            // Lifetimes in ticks: kind 1 is 12, kind 2 is 16, kinds 7 and 8 are 8, kind 10 is 12,
            // and every other kind is 20.
            this.lifetime = kind == 1 ? 12 : kind == 2 ? 16
                    : kind == 7 || kind == 8 ? 8
                    : kind == 10 ? 12 : 20;
            // Covers every point within length plus 3 blocks of the origin, the farthest the
            // shapes reach in any direction.
            setBoundingBox(new AABB(at, at).inflate(this.length + 3D));
        }

        @Override
        public void tick() {
            // Pre-increments age, so a 12-tick burst is removed on its twelfth tick.
            if (++age >= lifetime) remove();
        }

        @Override
        public void render(VertexConsumer consumer, Camera camera, float partial) {
            // The clamp keeps the counter index in range: kinds above 11 count as 11, and
            // negatives count as 0.
            drawn[Math.clamp(kind, 0, 11)]++;
            // t is normalised age, and fade is (1 - t)^1.5. For example, at t = 0.5 fade is about
            // 0.35.
            double t = Math.clamp((age + partial) / lifetime, 0F, 1F);
            float fade = (float) Math.pow(1D - t, 1.5D);
            var eye = camera.getPosition();
            // Thrust: a line from 0.45 ahead to the full length in three channels with widths
            // 0.23, 0.09 and 0.018, narrowing by 70% over the life. Each line is drawn once along
            // up and once along right, so it reads from any side. Rings sit at 20%, 50% and 80% of
            // the length, expanding from 0.16 to 0.61, with sparks at the tip.
            if (kind == 1) {
                var start = at.add(forward.scale(0.45D));
                var stop = at.add(forward.scale(length));
                for (int channel = 0; channel < 3; channel++) {
                    double width = (channel == 0 ? 0.23D
                            : channel == 1 ? 0.09D : 0.018D) * (1D - t * 0.7D);
                    line(consumer, eye, start, stop, up, width, channel,
                            fade * (channel == 0 ? 0.4F : 0.85F));
                    line(consumer, eye, start, stop, right, width * 0.6D, channel, fade * 0.6F);
                }
                for (int ring = 0; ring < 3; ring++) {
                    var hub = at.add(forward.scale(length * (0.2D + ring * 0.3D)));
                    arc(consumer, eye, hub, right, up, 0.16D + 0.45D * t,
                            ring * 2D - t * 2D, 4.8D, 0.018D, 1, fade * 0.6F);
                }
                sparks(consumer, eye, stop, right, up, t, 0.75D, 10, fade);
            } else if (kind == 2) {
                for (int petal = 0; petal < 3; petal++) {
                    for (int channel = 0; channel < 3; channel++) {
                        double reach = length * (0.8D + 0.2D * Math.min(1D, t * 4D))
                                - petal * 0.28D;
                        double width = channel == 0 ? 0.48D
                                : channel == 1 ? 0.19D : 0.035D;
                        var hub = at.add(0, (petal - 1) * 0.14D, 0);
                        // Tilts each petal's sweep axis up or down by its height index, so the
                        // three fans fan apart.
                        var sweep = right.add(up.scale((petal - 1) * 0.12D)).normalize();
                        arc(consumer, eye, hub, forward, sweep, reach, -angle / 2D, angle,
                                width, channel, fade * (petal == 0 ? 0.9F : 0.5F));
                        // A second band along the same arc, extruded along up rather than
                        // radially, gives the fan a visible thickness from the side.
                        for (int step = 0; step < 32; step++) {
                            var start = -angle / 2D + angle * step / 32D;
                            var stop = -angle / 2D + angle * (step + 1) / 32D;
                            var d0 = forward.scale(Math.cos(start)).add(sweep.scale(Math.sin(start)));
                            var d1 = forward.scale(Math.cos(stop)).add(sweep.scale(Math.sin(stop)));
                            var a0 = hub.add(d0.scale(reach));
                            var a1 = hub.add(d1.scale(reach));
                            var depth = up.scale(width * 0.7D * Math.sin(Math.PI * (step + 0.5D) / 32D));
                            quad(consumer, eye, a0.subtract(depth), a1.subtract(depth),
                                    a1.add(depth), a0.add(depth), channel,
                                    fade * (petal == 0 ? 0.75F : 0.3F));
                        }
                    }
                }
                // Twelve short ticks at the segment midpoints of the fan. They lie in the flat
                // forward/right plane and push out from 90% to 110% of the length.
                for (int talon = 0; talon < 12; talon++) {
                    var mid = -angle / 2D + angle * (talon + 0.5D) / 12D;
                    var direction = forward.scale(Math.cos(mid)).add(right.scale(Math.sin(mid)));
                    var tip = at.add(direction.scale(length * (0.9D + t * 0.2D)));
                    line(consumer, eye, tip, tip.add(direction.scale(0.25D)), up, 0.025D,
                            1, fade * 0.8F);
                }
            } else if (kind == 10) {
                // Dash: two streaks 0.12 above and below the line from origin to tip, in three
                // layers. A chevron arc spanning 2.4 rad faces back at the tip, in the plane of
                // the diagonals up minus right and up plus right. Sparks finish it.
                var tip = at.add(forward.scale(length));
                for (int layer = 0; layer < 3; layer++) {
                    for (int side = 0; side < 2; side++) {
                        var offset = up.scale(side == 0 ? 0.12D : -0.12D);
                        line(consumer, eye, at.add(offset), tip.add(offset), up,
                                layer == 0 ? 0.12D : layer == 1 ? 0.045D : 0.012D,
                                layer, fade * (layer == 0 ? 0.35F : 0.8F));
                        arc(consumer, eye, tip, up.subtract(right).normalize(),
                                up.add(right).normalize(), 1.4D + t * 0.15D, -1.2D, 2.4D,
                                layer == 0 ? 0.21D : layer == 1 ? 0.075D : 0.018D,
                                layer, fade * 0.8F);
                    }
                }
                sparks(consumer, eye, tip, right, up, t, 1.0D, 12, fade * 0.8F);
            } else {
                var center = at;
                var source = level.getEntity(actor);
                // kinds 3 to 5 stay attached to the moving actor
                if (source != null && kind >= 3 && kind <= 5) {
                    center = source.getPosition(partial);
                }
                // Kind 7 is a spark burst at the origin and nothing else.
                if (kind == 7) {
                    sparks(consumer, eye, at, right, up, t, 0.7D, 9, fade);
                } else if (kind == 3 || kind == 8 || kind == 9) {
                    // Kind 8 centres on the origin. Kinds 3 and 9 use the same right-side offset
                    // as the Noto stance, but only kind 3 follows the actor; kind 9 is offset from
                    // the fixed origin. The ring grows from radius 0.1 to 0.6.
                    var hub = kind == 8 ? at : center.add(right.scale(0.27D))
                            .add(0, 0.95D, 0);
                    line(consumer, eye, hub.subtract(right.scale(0.25D)),
                            hub.add(right.scale(0.25D)), up, 0.025D, 2, fade);
                    line(consumer, eye, hub.subtract(up.scale(0.35D)),
                            hub.add(up.scale(0.35D)), right, 0.016D, 2, fade);
                    arc(consumer, eye, hub, right, up, 0.1D + t * 0.5D, 0D, 6.28D,
                            0.018D, 1, fade * 0.6F);
                    sparks(consumer, eye, hub, right, up, t, 0.4D, 5, fade * 0.7F);
                } else {
                    // Handles kinds 4, 5, 6 and any other unlisted kind: flat rings in world x/z
                    // plus nine rising leaves.
                    var axisA = new Vec3(1, 0, 0);
                    var axisB = new Vec3(0, 0, 1);
                    for (int ring = 0; ring < 2; ring++) {
                        // Kind 6 places both rings at -0.65, ignoring the ring offset. The rings
                        // grow 1.4 blocks over the life for kind 5 and 0.9 for the others.
                        arc(consumer, eye, center.add(0, kind == 6 ? -0.65D
                                        : 0.05D + ring * 0.3D, 0), axisA, axisB,
                                0.25D + t * (kind == 5 ? 1.4D : 0.9D),
                                t * 2D + ring * 2.7D, 5.4D, 0.04D * (1D - t),
                                1, fade * 0.7F);
                    }
                    for (int leaf = 0; leaf < 9; leaf++) {
                        var angle = leaf * 2.39996D;
                        var distance = 0.25D + t * 0.65D;
                        // Leaves are spread by the same 137.5 degree step as sparks and move
                        // outward from 0.25 to 0.9. Kind 5 leaves rise twice as far and are 0.4
                        // long instead of 0.15.
                        var point = center.add(Math.cos(angle) * distance,
                                (kind == 6 ? -0.3D : 0.15D)
                                        + t * (kind == 5 ? 2D : 1D),
                                Math.sin(angle) * distance);
                        line(consumer, eye, point, point.add(0, kind == 5
                                ? 0.4D : 0.15D, 0), right, 0.02D, leaf % 3 == 0 ? 2 : 1, fade);
                    }
                }
            }
        }
    }
}
