package server.samurai;

import net.minecraft.world.phys.Vec3;

/**
 * Keyframes of the blade's base and tip in the Tenko, Full Moon and Issen release swings, in the
 * player-local space of {@link ParryPath}. The authored swings are art this repository does not
 * hold, so each is a blank placeholder: a one-block blade sweeping level across the chest.
 */
public final class SkillPaths {
    /** Frames per second of skill clock; the two placeholder frames span the 0.27 the trail draws. */
    public static final double FPS = 1 / 0.27;

    /**
     * BASE and TIP must stay the same length so a given progress refers to the same frame in both.
     */
    static final Vec3[] BASE = {new Vec3(0.35, 1.2, 0.4), new Vec3(-0.35, 1.2, 0.4)};
    static final Vec3[] TIP = {new Vec3(0.9, 1.2, 1.25), new Vec3(-0.9, 1.2, 1.25)};
    /**
     * The three skills share the same two arrays, so writing into one element changes every swing.
     */
    public static final Vec3[] TENKO_RELEASE_BASE = BASE, TENKO_RELEASE_TIP = TIP;
    public static final Vec3[] FULL_MOON_RELEASE_BASE = BASE, FULL_MOON_RELEASE_TIP = TIP;
    public static final Vec3[] ISSEN_RELEASE_BASE = BASE, ISSEN_RELEASE_TIP = TIP;

    /**
     * Progress is in seconds on the skill clock. For example, 0.135 × (1 / 0.27) = 0.5 lands
     * halfway between the two keyframes. An empty array throws here, because the clamp's bounds
     * would be 0 and -1.
     */
    public static Vec3 at(Vec3[] frames, double progress) {
        // Clamped to the last frame, so any progress beyond the end holds the final pose.
        var frame = Math.clamp(progress * FPS, 0, frames.length - 1);
        // The clamp keeps frame at or above 0, so this cast is the floor of the frame.
        var start = (int) frame;
        // At the last frame, start + 1 would run off the end, so the next frame is capped and the
        // lerp fraction is 0.
        return frames[start].lerp(frames[Math.min(start + 1, frames.length - 1)], frame - start);
    }
}
