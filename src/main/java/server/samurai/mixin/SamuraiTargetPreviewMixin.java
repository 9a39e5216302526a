/*
 * Intercepts ClientCastController.currentTargets at its head. If SamuraiAimPreview does not own
 * the predicted process, the cache is cleared and the stock method runs. Otherwise the answer
 * always comes from the cached list. The cache is keyed on the process instance (by identity), the
 * level's game time, and the eye position and look vector (by equals). Targets are therefore
 * recomputed at most once per tick while the player stays still, and again whenever the view
 * moves.
 */
package server.samurai.mixin;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.client.casting.ClientCastController;
import net.spell_engine.internals.casting.SpellCast;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import server.samurai.client.SamuraiAimPreview;

/**
 * Supplies Samurai spell target previews, recomputed only when the process, game tick, eye
 * position or look direction changes.
 */
@Mixin(value = ClientCastController.class, remap = false)
public abstract class SamuraiTargetPreviewMixin {
  @Shadow @Final private LocalPlayer player;
  @Shadow private SpellCast.Process predictedProcess;

  @Unique private SpellCast.Process samurai$process;
  /**
   * Starting at Long.MIN_VALUE with a null eye and look makes the first owned call always miss the
   * cache.
   */
  @Unique private long samurai$tick = Long.MIN_VALUE;
  @Unique private Vec3 samurai$eye, samurai$look;
  @Unique private List<Entity> samurai$targets = List.of();

  /** @param info callback */
  @Inject(method = "currentTargets", at = @At("HEAD"), cancellable = true)
  private void samurai$preview(CallbackInfoReturnable<List<Entity>> info) {
    if (!SamuraiAimPreview.owns(this.predictedProcess)) {
      // Dropping the process reference makes the next owned process recompute, even if it is the
      // same instance.
      this.samurai$process = null;
      this.samurai$targets = List.of();
      return;
    }
    long tick = this.player.level().getGameTime();
    var eye = this.player.getEyePosition();
    var look = this.player.getLookAngle();
    if (this.samurai$process != this.predictedProcess || this.samurai$tick != tick
        || !eye.equals(this.samurai$eye) || !look.equals(this.samurai$look)) {
      this.samurai$process = this.predictedProcess;
      this.samurai$tick = tick;
      this.samurai$eye = eye;
      this.samurai$look = look;
      this.samurai$targets = SamuraiAimPreview.targets(this.player, this.predictedProcess);
    }
    info.setReturnValue(this.samurai$targets);
  }
}
