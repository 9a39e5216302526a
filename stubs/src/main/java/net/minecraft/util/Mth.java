// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    public static float wrapDegrees(float degrees) { float d = degrees % 360F; if (d >= 180F) d -= 360F; if (d < -180F) d += 360F; return d; }
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
}
