package server.samurai.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import server.samurai.SkillPresentation;

/** Validates skill cues and hands them to the client effects. */
public final class SkillFx {
  public static final long[] received = new long[10], rendered = new long[10];
  public static final long[] auras = new long[3];

  /** Drops cues that arrive without a world or with out-of-range or non-finite values. */
  public static void cue(SkillPresentation.Cue cue) {
    // Sprites are null until the effect atlas is ready, so cues are dropped rather than queued.
    if (Minecraft.getInstance().level == null || BladeVfx.sprites == null) return;
    // Kind indexes received and rendered, which hold ten slots, so only 0 to 9 pass.
    if (cue.kind() < 0 || cue.kind() > 9) return;
    // lengthSqr catches NaN or infinite components in one check per vector, and also rejects
    // finite vectors whose square overflows.
    if (!Double.isFinite(cue.origin().lengthSqr())
        || !Double.isFinite(cue.direction().lengthSqr())) return;
    if (!Float.isFinite(cue.length()) || !Float.isFinite(cue.angle())) return;
    received[cue.kind()]++;
    CrimsonFx.cue(cue);
  }

  /** Advances the running effects each client tick. */
  public static void tick(ClientTickEvent.Post event) {
    CrimsonFx.tick();
  }
}
