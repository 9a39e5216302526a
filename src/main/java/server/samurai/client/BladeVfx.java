/*
 * Checks incoming Visuals.Burst packets on the client and turns each valid one into a Ribbon
 * particle, except kind 2, which goes to CrimsonFx.dash. A Ribbon keeps a fixed basis (forward,
 * right, up) built once from the burst direction. Each frame it draws camera-relative quads whose
 * shape depends on kind: a thrust, crossed strokes, flat arcs or rings, an impact star, or a
 * delayed two-layer arc. It ages out after a kind-dependent number of ticks. The static counters
 * tally bursts as they pass through.
 */
package server.samurai.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import server.samurai.Visuals;

/**
 * Client-side blade effects: each burst becomes one short-lived mesh particle.
 */
public final class BladeVfx {
  /**
   * Must be assigned before anything spawns: accept drops every burst while this is null, and each
   * Ribbon picks its sprite from it when constructed.
   */
  public static SpriteSet sprites;

  /**
   * Running totals. A kind 2 burst raises received and spawned without creating a Ribbon, and
   * rendered counts render calls, so it grows once per particle per frame.
   */
  public static long received;
  public static long spawned;
  public static long rendered;

  public static void accept(Visuals.Burst burst) {
    var client = Minecraft.getInstance();
    if (client.level == null || sprites == null) {
      return;
    }
    // Only kinds 0 to 8 are accepted; anything else is dropped silently.
    if (burst.kind() < 0 || burst.kind() > 8) {
      return;
    }
    // A squared length is NaN or infinite when any component is, so these checks reject bad
    // vectors as well as bad scalars before they reach the geometry.
    if (!Double.isFinite(burst.origin().lengthSqr())
        || !Double.isFinite(burst.direction().lengthSqr())
        || !Float.isFinite(burst.length())
        || !Float.isFinite(burst.angle())) {
      return;
    }
    if (burst.kind() == 2) { // drawn by CrimsonFx instead of a ribbon
      received += 1;
      spawned += 1;
      CrimsonFx.dash(burst);
      return;
    }
    received += 1;
    // Length is clamped to 0.1 to 48 blocks and angle to 1 to 360 degrees, which keeps the
    // bounding box and the arc span bounded.
    client.particleEngine.add(new Ribbon(
        client.level,
        burst.kind(),
        burst.origin(),
        burst.direction(),
        Math.clamp(burst.length(), 0.1f, 48f),
        Math.clamp(burst.angle(), 1f, 360f)));
    spawned += 1;
  }

  public static void tick(ClientTickEvent.Post ignored) {}

  public static final class Ribbon extends TextureSheetParticle {
    final int kind;
    final Vec3 origin;
    final Vec3 forward;
    final Vec3 right;
    final Vec3 up;
    final float length;
    final float angle;

    public Ribbon(
        ClientLevel level, int kind, Vec3 origin, Vec3 direction, float length, float angle) {
      super(level, origin.x, origin.y, origin.z);
      this.kind = kind;
      this.origin = origin;
      this.length = length;
      this.angle = angle;
      // A near-zero direction falls back to +Z. If forward is nearly vertical, its cross product
      // with world up vanishes, so right falls back to +X. Up is then rebuilt from right and
      // forward, giving an orthogonal basis.
      this.forward = direction.lengthSqr() < 1.0E-3 ? new Vec3(0, 0, 1) : direction.normalize();
      Vec3 side = forward.cross(new Vec3(0, 1, 0));
      this.right = side.lengthSqr() < 1.0E-3 ? new Vec3(1, 0, 0) : side.normalize();
      this.up = right.cross(forward).normalize();
      this.hasPhysics = false;
      this.gravity = 0;
      // Worked values: kind 0 gives 6 ticks, 1 and 3 give 10, 4 gives 14, 5 to 7 give 18, and 8
      // gives 4. Kind 2 gives 7, though accept never builds a Ribbon for it.
      this.lifetime =
          kind == 2 ? 7 : kind == 8 ? 4 : kind == 0 ? 6 : kind >= 5 ? 18 : kind == 4 ? 14 : 10;
      pickSprite(sprites);
      // The box spans the origin plus length + 2 on every side, so frustum culling keeps geometry
      // that reaches out to about the burst length from the origin.
      setBoundingBox(new AABB(origin, origin).inflate(length + 2));
    }

    @Override
    public void tick() {
      // The particle never moves; copying the current position into the previous one keeps
      // interpolation static.
      xo = x;
      yo = y;
      zo = z;
      if (++age >= lifetime) {
        remove();
      }
    }

    @Override
    public ParticleRenderType getRenderType() {
      return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTicks) {
      return 0xF000F0;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
      return getBoundingBox();
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
      rendered += 1;
      // Life is the 0 to 1 fraction of the lifetime. For example, with a lifetime of 10, age 5 and
      // partial 0, life is 0.5 and alpha is 0.5^1.5 ≈ 0.354.
      float life = Math.clamp((age + partialTicks) / lifetime, 0, 1);
      float alpha = (float) Math.pow(1 - life, 1.5);
      Vec3 cameraPosition = camera.getPosition();
      if (kind == 2) {
        issen(buffer, cameraPosition, age + partialTicks);
        return;
      }
      if (kind == 8) {
        impact(buffer, cameraPosition, life, alpha);
        return;
      }
      if (kind == 3) { // a straight tapered thrust along forward
        Vec3 tip = origin.add(forward.scale(0.35));
        Vec3 end = origin.add(forward.scale(length));
        for (int shell = 0; shell < 2; shell++) {
          Vec3 side = up.scale((shell == 0 ? 0.19 : 0.065) * (1 - life * 0.45));
          quad(
              buffer,
              cameraPosition,
              tip.subtract(side),
              end.subtract(side.scale(0.1)),
              end.add(side.scale(0.1)),
              tip.add(side),
              shell,
              alpha);
        }
        return;
      }
      if (kind == 0) { // two crossed thin strokes
        for (int blade = 0; blade < 2; blade++) {
          Vec3 side = right.scale(blade == 0 ? 0.45 : -0.45).add(up.scale(0.6));
          Vec3 opposite = side.scale(-1);
          Vec3 edge = right.scale(0.035);
          quad(
              buffer,
              cameraPosition,
              origin.add(side).subtract(edge),
              origin.add(opposite).subtract(edge),
              origin.add(opposite).add(edge),
              origin.add(side).add(edge),
              1,
              alpha);
        }
        return;
      }
      // Only kinds 1 and 4 to 7 reach the arc path. Kind 5 spans 240° and rotates by life × 2
      // radians, kinds 6 and 7 draw a full ring, and kinds 1 and 4 use the burst angle. The span
      // is centred on the horizontal heading of forward.
      int segments = kind >= 5 ? 36 : 40;
      double base = Math.atan2(forward.z, forward.x);
      double span = Math.toRadians(kind == 5 ? 240 : kind >= 6 ? 360 : angle);
      double start = base - span / 2 + (kind == 5 ? life * 2 : 0);
      double radius = kind >= 5 ? length * (0.8 + life * 0.35) : length * (0.86 + life * 0.14);
      double rise = kind >= 5 ? life * (kind == 7 ? 1.8 : 0.8) : 0;
      for (int shell = 0; shell < 2; shell++) {
        // Example for kind 1 at life 0: the outer shell is 0.23 thick and the inner shell 0.23 ×
        // 0.34 ≈ 0.078.
        double thickness = (kind >= 5 ? 0.06 : kind == 4 ? 0.36 : 0.23) * (shell == 0 ? 1 : 0.34) * (1 - life * 0.4);
        for (int i = 0; i < segments; i++) {
          double first = start + span * i / segments;
          double last = start + span * (i + 1) / segments;
          // For kinds below 5, the sine profile fades both ends of the arc. With 40 segments,
          // segment 0 gets sin(π·0.5/40) ≈ 0.039 and the middle segments get nearly 1.
          float profile = kind >= 5 ? 1 : (float) Math.sin(Math.PI * (i + 0.5) / segments);
          // The 0.003 per shell keeps the two layers out of the same plane. Kind 7 adds a wave of
          // ±0.12 along the ring.
          double lift = rise + (kind == 7 ? Math.sin(first * 3 + life * 5) * 0.12 : 0) + shell * 0.003;
          quad(
              buffer,
              cameraPosition,
              origin.add(
                  Math.cos(first) * (radius - thickness), lift, Math.sin(first) * (radius - thickness)),
              origin.add(
                  Math.cos(last) * (radius - thickness), lift, Math.sin(last) * (radius - thickness)),
              origin.add(
                  Math.cos(last) * (radius + thickness), lift, Math.sin(last) * (radius + thickness)),
              origin.add(
                  Math.cos(first) * (radius + thickness), lift, Math.sin(first) * (radius + thickness)),
              shell,
              alpha * profile * (kind >= 5 ? 0.65f : 1));
          // Kinds 1 and 4 also get an upright band at the arc radius, 1.3 × thickness tall, so the
          // slash has visible height.
          if (kind == 1 || kind == 4) {
            double edgeRadius = radius + shell * 0.004;
            double bandHalf = thickness * 0.65;
            quad(
                buffer,
                cameraPosition,
                origin.add(Math.cos(first) * edgeRadius, lift - bandHalf, Math.sin(first) * edgeRadius),
                origin.add(Math.cos(last) * edgeRadius, lift - bandHalf, Math.sin(last) * edgeRadius),
                origin.add(Math.cos(last) * edgeRadius, lift + bandHalf, Math.sin(last) * edgeRadius),
                origin.add(Math.cos(first) * edgeRadius, lift + bandHalf, Math.sin(first) * edgeRadius),
                shell,
                alpha * profile);
          }
        }
      }
    }

    /**
     * Two shells sweep an arc ahead of the origin. Shell 0 starts 0.55 ticks late, the head runs
     * from 0.3 to 1 over 3 ticks, and the tail trails by 0.62. For example, at tick 2, shell 1 has
     * progress 2/3, head ≈ 0.767 and tail ≈ 0.147. Strength fades to zero at tick 7.
     */
    void issen(VertexConsumer buffer, Vec3 camera, float tick) {
      Vec3 start = up.scale(0.65).subtract(right.scale(1.15)).normalize();
      Vec3 arc = up.scale(1.15).add(right.scale(0.65)).normalize();
      Vec3 center = origin.add(forward.scale(length + 1.05)).subtract(right.scale(0.25));
      for (int shell = 0; shell < 2; shell++) {
        double delay = shell == 0 ? 0.55 : 0;
        double progress = Math.clamp((tick - delay) / 3.0, 0, 1);
        if (tick < delay) {
          continue;
        }
        double head = 0.3 + 0.7 * progress;
        double tail = Math.max(0, head - 0.62);
        float strength = (float) Math.pow(Math.clamp((7 - tick) / 5f, 0, 1), 1.45)
            * (shell == 0 ? 0.42f : 0.9f);
        for (int i = 0; i < 24; i++) {
          double t0 = tail + (head - tail) * i / 24;
          double t1 = tail + (head - tail) * (i + 1) / 24;
          double a0 = Math.toRadians(-64 + 128 * t0);
          double a1 = Math.toRadians(-64 + 128 * t1);
          double diameter = 1.7;
          double thickness = (shell == 0 ? 0.072 : 0.027) * Math.sin(Math.PI * (i + 0.5) / 24);
          Vec3 arcCenter = center.add(arc.scale(-diameter * 0.58));
          Vec3 p0 = start.scale(Math.sin(a0)).add(arc.scale(Math.cos(a0)));
          Vec3 p1 = start.scale(Math.sin(a1)).add(arc.scale(Math.cos(a1)));
          Vec3 depth = shell == 0 ? start.scale(-0.045) : Vec3.ZERO;
          quad(
              buffer,
              camera,
              arcCenter.add(p0.scale(diameter - thickness)).add(depth),
              arcCenter.add(p1.scale(diameter - thickness)).add(depth),
              arcCenter.add(p1.scale(diameter + thickness)).add(depth),
              arcCenter.add(p0.scale(diameter + thickness)).add(depth),
              shell,
              strength);
        }
      }
      // During the first 4 ticks, a faint thin line also runs from the origin to the burst length.
      if (tick < 4 && length > 0.3) {
        Vec3 arcStart = origin;
        Vec3 arcEnd = origin.add(forward.scale(length));
        Vec3 side = up.scale(0.009);
        quad(
            buffer,
            camera,
            arcStart.subtract(side),
            arcEnd.subtract(side),
            arcEnd.add(side),
            arcStart.add(side),
            0,
            0.22f * (1 - tick / 4f));
      }
    }

    /**
     * Here tick is the 0 to 1 life fraction, not ticks. It draws three thin rays, the first twice
     * as long, which widen by up to 40% and thin to nothing over the life.
     */
    void impact(VertexConsumer buffer, Vec3 camera, float tick, float alpha) {
      Vec3 first = up.subtract(right).normalize();
      Vec3 second = up.add(right).normalize();
      for (int ray = 0; ray < 3; ray++) {
        Vec3 a = ray == 0 ? first : ray == 1 ? second : right;
        Vec3 b = ray == 0 ? second : first;
        double size = (ray == 0 ? 0.28 : 0.14) * (1 + tick * 0.4);
        double height = 0.018 * (1 - tick);
        quad(
            buffer,
            camera,
            origin.subtract(a.scale(size)).subtract(b.scale(height)),
            origin.add(a.scale(size)).subtract(b.scale(height * 0.15)),
            origin.add(a.scale(size)).add(b.scale(height * 0.15)),
            origin.subtract(a.scale(size)).add(b.scale(height)),
            1,
            alpha * 0.85f);
      }
    }

    /**
     * Corners are taken relative to the camera and emitted in both windings, so the quad shows
     * from either side.
     */
    void quad(
        VertexConsumer buffer, Vec3 camera, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int shell, float alpha) {
      point(buffer, a.subtract(camera), 0, 0, shell, alpha);
      point(buffer, b.subtract(camera), 1, 0, shell, alpha);
      point(buffer, c.subtract(camera), 1, 1, shell, alpha);
      point(buffer, d.subtract(camera), 0, 1, shell, alpha);
      point(buffer, d.subtract(camera), 0, 1, shell, alpha);
      point(buffer, c.subtract(camera), 1, 1, shell, alpha);
      point(buffer, b.subtract(camera), 1, 0, shell, alpha);
      point(buffer, a.subtract(camera), 0, 0, shell, alpha);
    }

    void point(VertexConsumer buffer, Vec3 p, float u, float v, int shell, float alpha) {
      // Shell 0 gets the darker colour and shell 1 the lighter one; kind 6 changes green and blue
      // for both.
      float red = shell == 0 ? 0.49f : 1.0f;
      float green = shell == 0 ? 0.055f : 0.62f;
      float blue = shell == 0 ? 0.13f : 0.67f;
      if (kind == 6) {
        green = shell == 0 ? 0.42f : 0.96f;
        blue = shell == 0 ? 0.44f : 0.95f;
      }
      buffer.addVertex((float) p.x, (float) p.y, (float) p.z)
          .setUv(sprite.getU(u), sprite.getV(v))
          .setColor(red, green, blue, alpha)
          .setLight(0xF000F0);
    }
  }
}
