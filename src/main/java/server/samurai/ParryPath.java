/*
 * Turns the counter swing's blade keyframes into world positions. at maps progress to a fractional
 * frame at FPS frames per unit and interpolates linearly between neighbours. world rotates the
 * local point about the vertical axis by the player's yaw and offsets it by the origin.
 */
package server.samurai;

import net.minecraft.world.phys.Vec3;

public final class ParryPath {
    // Keyframes of the blade's base and tip during the counter swing, in player-local space.
    public static final double FPS = 130;

    /**
     * BASE and TIP both hold 19 frames and are indexed the same way, so equal lengths keep base
     * and tip in step. Past progress 18/130, about 0.138, both clamp to their last frame.
     */
    public static final Vec3[] BASE = new Vec3[]{
            new Vec3(-0.24246061, 0.777679181, 0.203206958), new Vec3(-0.232398365, 0.797554434, 0.506422278),
            new Vec3(-0.182617312, 0.807511369, 0.690500792), new Vec3(-0.072048448, 0.883391055, 0.856717526),
            new Vec3(-0.005158814, 0.867044255, 0.95191087), new Vec3(0.072913092, 0.929469741, 0.990985107),
            new Vec3(0.138741958, 0.987077507, 1.021219365), new Vec3(0.192038584, 1.038234954, 1.044445409),
            new Vec3(0.232836268, 1.081448369, 1.062611414), new Vec3(0.306874815, 1.130957266, 1.058574518),
            new Vec3(0.36910881, 1.170047598, 1.052766459), new Vec3(0.441082377, 1.218692055, 1.045227556),
            new Vec3(0.503380769, 1.255226501, 1.039593275), new Vec3(0.681477715, 1.329403504, 0.97598959),
            new Vec3(0.838536515, 1.381045954, 0.934358858), new Vec3(0.895975359, 1.597364193, 0.868809481),
            new Vec3(0.947899838, 1.791181005, 0.83420035), new Vec3(0.919452703, 1.839847457, 0.692958728),
            new Vec3(0.900599035, 1.870045074, 0.58469472)};
    public static final Vec3[] TIP = new Vec3[]{
            new Vec3(-0.364576997, 0.581376824, -0.818616952), new Vec3(-0.698721187, 0.275666735, -0.273159267),
            new Vec3(-0.916794241, 0.142894322, 0.348682785), new Vec3(-0.923268263, 0.297365372, 1.028676406),
            new Vec3(-0.791109135, 0.559726833, 1.57272423), new Vec3(-0.62728849, 0.614250596, 1.703674217),
            new Vec3(-0.4675048, 0.677340346, 1.817522631), new Vec3(-0.313983569, 0.747294522, 1.914426085),
            new Vec3(-0.168785644, 0.822250824, 1.994860095), new Vec3(0.011629588, 0.915824928, 2.04047037),
            new Vec3(0.179960547, 1.010435924, 2.0707636), new Vec3(0.355487767, 1.124963612, 2.085160089),
            new Vec3(0.516575481, 1.236446407, 2.086992119), new Vec3(0.879626937, 1.377834466, 2.00358993),
            new Vec3(1.206280574, 1.513793247, 1.906322641), new Vec3(1.409933287, 1.827814647, 1.752161601),
            new Vec3(1.577796386, 2.128401713, 1.600414201), new Vec3(1.629547878, 2.288181727, 1.319323123),
            new Vec3(1.651376755, 2.428895498, 1.05542835)
    };

    /**
     * Example: progress 0.05 gives frame 6.5, halfway between frames 6 and 7. The Math.min guard
     * keeps the last frame from reading past the array when the frame is clamped to length - 1.
     */
    public static Vec3 at(Vec3[] frames, double progress) {
        var frame = Math.clamp(progress * FPS, 0, frames.length - 1);
        var start = (int) frame;
        return frames[start].lerp(frames[Math.min(start + 1, frames.length - 1)], frame - start);
    }

    /**
     * At yaw 0 the point is unchanged, so local +z maps to world +z. At yaw 90, cos is 0 and sin
     * is -1, so local (0, 0, 1) becomes (-1, 0, 0). y is never rotated.
     */
    public static Vec3 world(Vec3 local, Vec3 origin, float yaw) {
        var radians = Math.toRadians(-yaw);
        var cos = Math.cos(radians);
        var sin = Math.sin(radians);
        return origin.add(local.x * cos + local.z * sin, local.y, -local.x * sin + local.z * cos);
    }
}
