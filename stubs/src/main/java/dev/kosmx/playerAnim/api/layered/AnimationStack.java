// Stand-in for Player Animator's per-player animation stack: the animation playing and the bone transforms that
// whatever plays it sets.
package dev.kosmx.playerAnim.api.layered;

import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class AnimationStack {
    private final Map<String, Vec3f> bones = new HashMap<>();
    /** The animation playing (null when none) and its speed. */
    public String animation;
    public float speed;

    /** The bone's value in that channel, or value0 when nothing playing sets it. */
    public Vec3f get3DTransform(String bone, TransformType type, float tickDelta, Vec3f value0) {
        // Ignores tickDelta, which Player Animator uses to interpolate between ticks.
        return bones.getOrDefault(type + ":" + bone, value0);
    }

    public void setTransform(String bone, TransformType type, Vec3f value) { bones.put(type + ":" + bone, value); }

    /** Starts an animation (null: stops); the transforms the previous one set end with it. */
    public void play(String animation, float speed) {
        bones.clear();
        this.animation = animation;
        this.speed = speed;
    }
}
