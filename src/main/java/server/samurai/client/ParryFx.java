package server.samurai.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import server.samurai.ParryEffects;
import server.samurai.ParryPath;

/// Parry cues as short mesh particles: the block spark, the counter swing along ParryPath and the
/// impact burst.
public final class ParryFx {
    /// Per-kind counters (block, swing, impact): cues accepted and frames drawn.
    public static final long[] received = new long[3], drawn = new long[3];

    public static void accept(ParryEffects.Cue cue) {
        var client = Minecraft.getInstance();
        // Like the other effects, nothing is drawn without a world or the blade sprites.
        if (client.level == null || BladeVfx.sprites == null) return;
        // The kind indexes the counter arrays, so only 0 through 2 are kept. A NaN or infinite
        // coordinate makes the squared length non-finite, and the cue is dropped.
        if (cue.kind() < 0 || cue.kind() > 2 || !Double.isFinite(cue.position().lengthSqr())) return;
        // The swing turns with its actor, so an actor this client has not loaded leaves nothing to
        // draw; block and impact only need the position.
        var actor = client.level.getEntity(cue.actor());
        if (cue.kind() == 1 && actor == null) return;
        // The cue is counted only once every check has passed.
        received[cue.kind()]++;
        // Without an actor, the yaw is 0. Only the swing reads the yaw, and a swing never gets
        // here without an actor.
        client.particleEngine.add(new Spark(client.level, cue.kind(), cue.position(),
                actor == null ? 0F : actor.getYRot()));
    }

    /// Mesh particle base: translucent, full-bright, textured with the blade sprite, and drawn
    /// as camera-relative quads.
    abstract static class Sheet extends TextureSheetParticle {
        Sheet(ClientLevel level, Vec3 center) {
            super(level, center.x, center.y, center.z);
            // With no physics and no gravity, the particle stays exactly where the cue put it.
            hasPhysics = false;
            gravity = 0;
            pickSprite(BladeVfx.sprites);
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Translucent sorting is needed because the alpha fades over the lifetime.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        /// Each quad is emitted twice, once in each winding, so it shows from both sides with
        /// backface culling on.
        void quad(VertexConsumer consumer, Vec3 center, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int channel, float alpha) {
            // The first four vertices are the front winding and the last four repeat them
            // reversed.
            point(consumer, center, a, 0, 0, channel, alpha);
            point(consumer, center, b, 1, 0, channel, alpha);
            point(consumer, center, c, 1, 1, channel, alpha);
            point(consumer, center, d, 0, 1, channel, alpha);
            point(consumer, center, d, 0, 1, channel, alpha);
            point(consumer, center, c, 1, 1, channel, alpha);
            point(consumer, center, b, 1, 0, channel, alpha);
            point(consumer, center, a, 0, 0, channel, alpha);
        }

        void point(VertexConsumer consumer, Vec3 center, Vec3 point, float u, float v, int channel, float alpha) {
            // Channel 0 is a blue steel glow, 1 the steel body, 2 a white core.
            float shade = channel == 0 ? 0.45F : channel == 1 ? 0.8F : 1F;
            // Vertices are made relative to the camera. Blue is always 1 and only red and green
            // drop, so a lower shade is bluer. The packed light is the full-bright value from the
            // class comment.
            consumer.addVertex((float) (point.x - center.x), (float) (point.y - center.y),
                            (float) (point.z - center.z)).setUv(sprite.getU(u), sprite.getV(v))
                    .setColor(shade, shade, 1F, Math.clamp(alpha, 0F, 1F))
                    .setLight(15728880);
        }
    }

    /// One parry cue: kind 0 block, 1 swing, 2 impact.
    static final class Spark extends Sheet {
        final int kind;
        final Vec3 at;
        final float yaw;

        Spark(ClientLevel level, int kind, Vec3 at, float yaw) {
            super(level, at);
            this.kind = kind;
            this.at = at;
            this.yaw = yaw;
            // Ticks: the block flash 6, the swing 8 (its path takes about 3), the impact 10.
            lifetime = kind == 0 ? 6 : kind == 1 ? 8 : 10;
            // The swing reaches about 2.5 blocks from the feet; 3 keeps every cue inside its box.
            setBoundingBox(new AABB(at, at).inflate(3));
        }

        @Override
        public void render(VertexConsumer consumer, Camera camera, float partial) {
            drawn[kind]++;
            var eye = camera.getPosition();
            // t runs from 0 at spawn to 1 at the end of the lifetime, and fade runs the other way.
            double t = Math.clamp((age + partial) / lifetime, 0F, 1F);
            float fade = (float) (1D - t);
            if (kind == 1) {
                // The blade's path from base to tip up to the frame reached at 20 ticks a second,
                // with a 0.05 tail, brightest at the head.
                double head = (age + partial) / 20D;
                // During the first 0.05 seconds, the tail is held at 0 so the trail starts at the
                // first frame.
                double tail = Math.max(0D, head - 0.05D);
                // The trail is cut into 12 slices. The integer step * 3 / 12 gives the glow for
                // steps 0 to 3, the body for 4 to 7 and the core for 8 to 11. Alpha rises from
                // fade / 12 at the tail to the full fade at the head.
                for (int step = 0; step < 12; step++) {
                    // For example, head 0.1 and tail 0.05 make each slice span 0.05 / 12, about
                    // 0.004 seconds of the path.
                    double s0 = tail + (head - tail) * step / 12D;
                    double s1 = tail + (head - tail) * (step + 1) / 12D;
                    quad(consumer, eye,
                            ParryPath.world(ParryPath.at(ParryPath.BASE, s0), at, yaw),
                            ParryPath.world(ParryPath.at(ParryPath.BASE, s1), at, yaw),
                            ParryPath.world(ParryPath.at(ParryPath.TIP, s1), at, yaw),
                            ParryPath.world(ParryPath.at(ParryPath.TIP, s0), at, yaw),
                            step * 3 / 12, fade * (step + 1) / 12F);
                }
                return;
            }
            // Block and impact face the camera: four crossed strokes that grow as they fade, the
            // impact's larger, with a widening ring.
            var view = at.subtract(eye).normalize();
            var side = view.cross(new Vec3(0, 1, 0));
            // When looking straight up or down at the cue, the cross product with vertical nearly
            // vanishes, so the x axis is used instead.
            var right = side.lengthSqr() < 0.001D ? new Vec3(1, 0, 0) : side.normalize();
            var up = right.cross(view).normalize();
            // The block spark starts at 0.3 blocks and the impact at 0.45. Both double by the end
            // of their lifetime.
            double size = (kind == 0 ? 0.3D : 0.45D) * (1D + t);
            for (int ray = 0; ray < 4; ray++) {
                // The strokes sit at 0, 45, 90 and 135 degrees, so four strokes through the center
                // give eight rays.
                double angle = ray * Math.PI / 4D;
                var along = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle))).scale(size);
                // across is perpendicular to along, so each stroke is 0.04 blocks wide.
                var across = right.scale(-Math.sin(angle)).add(up.scale(Math.cos(angle))).scale(0.02D);
                quad(consumer, eye, at.subtract(along).subtract(across), at.add(along).subtract(across),
                        at.add(along).add(across), at.subtract(along).add(across), ray % 2 + 1, fade);
            }
            if (kind == 2) {
                // The ring has 16 segments spanning 0.8 to 1 of the stroke size. It uses the glow
                // channel at 60 percent of the fade.
                for (int step = 0; step < 16; step++) {
                    double a0 = Math.PI * 2D * step / 16D;
                    double a1 = Math.PI * 2D * (step + 1) / 16D;
                    var d0 = right.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                    var d1 = right.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                    quad(consumer, eye, at.add(d0.scale(size * 0.8D)), at.add(d1.scale(size * 0.8D)),
                            at.add(d1.scale(size)), at.add(d0.scale(size)), 0, fade * 0.6F);
                }
            }
        }
    }
}
