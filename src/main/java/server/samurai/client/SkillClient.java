package server.samurai.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.spell_engine.client.animation.AnimatablePlayer;
import net.spell_engine.internals.casting.SpellCast;

import server.samurai.Samurai;
import server.samurai.SkillPresentation;

/** Runs a remote player's cast animation and plays the authored effect. */
@EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SkillClient {
  /* Standalone model, registered so it gets baked. */
  public static final ModelResourceLocation SAYA =
      new ModelResourceLocation(Samurai.id("item/noto_saya"), "standalone");

  /**
   * Counters only ever incremented here; packets counts cues that reached a loaded world.
   */
  public static long packets, weaponRenders, sayaRenders;

  /** @param event mod setup, client thread */
  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    // Installs the receiver on the main thread after setup, so cues arriving before this are not
    // handled here.
    event.enqueueWork(() -> SkillPresentation.receiver = SkillClient::accept);
  }

  /** @param event model registry */
  @SubscribeEvent
  public static void models(ModelEvent.RegisterAdditional event) {
    // Standalone models are not baked unless registered here, so the saya model would be missing
    // at render time.
    event.register(SAYA);
  }

  /**
   * @param cue effect description
   */
  public static void accept(SkillPresentation.Cue cue) {
    var mc = Minecraft.getInstance();
    // No world means no entity lookup is possible, so the cue is dropped before it is counted.
    if (mc.level == null) return;
    packets++;
    // May be null when the actor is not loaded on this client; the animation step then skips but
    // the effect still plays.
    var actor = mc.level.getEntity(cue.actor());
    // Kind 0 plays the release animation while the "skillActive" layer flag is raised.
    if (cue.kind() == 0
        && actor instanceof AbstractClientPlayer player
        && PlayerAnimationAccess.getPlayerAnimLayer(player)
                .get3DTransform("skillActive", TransformType.POSITION, 0F, Vec3f.ZERO).getX()
            > 0.5F) ((AnimatablePlayer) player).playSpellAnimation(SpellCast.Animation.RELEASE,
            null, 1.0F);
    // Runs for every cue with a world, whether or not the animation played.
    SkillFx.cue(cue);
  }
}
