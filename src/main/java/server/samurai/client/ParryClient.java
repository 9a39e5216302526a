package server.samurai.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import server.samurai.ParryEffects;
import server.samurai.ParryPresentation;
import server.samurai.Samurai;
import server.samurai.Visuals;

/** Keeps each actor's parry motion phase for the posing mixin, and joins the client effects up. */
@EventBusSubscriber(modid = "samurai_rpg", value = Dist.CLIENT)
public final class ParryClient {
    /** Last motion phase per actor id: 0 guard, 1 counter; phase 2 ends it. */
    static final Map<Integer, Integer> phases = new HashMap<>();

    /** Katana draws in the parry pose, by hand; counted by ParryHeldItemMixin. */
    public static long leftRenders, rightRenders;

    /** The actor's current phase, or -1 when no motion is running. */
    public static int phase(LivingEntity entity) {
        // The map is keyed by the entity's network id, so an entity that never got a motion reads
        // -1.
        return phases.getOrDefault(entity.getId(), -1);
    }

    /**
     * A phase 2 motion for an actor with no entry just removes nothing.
     */
    public static void accept(ParryPresentation.Motion motion) {
        // Only the server's three phases mean anything; any other value is dropped.
        if (motion.phase() == 2) phases.remove(motion.actor());
        else if (motion.phase() == 0 || motion.phase() == 1) phases.put(motion.actor(), motion.phase());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        SkillFx.tick(event);
        BladeVfx.tick(event);
    }

    /** Mod bus: the payload receivers and the blade sprite set. */
    @EventBusSubscriber(modid = "samurai_rpg", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // Setup work is queued to the main thread before the receivers are published. Until
            // this runs, the payload receivers keep whatever they held before.
            event.enqueueWork(() -> {
                Visuals.receiver = BladeVfx::accept;
                ParryEffects.receiver = ParryFx::accept;
                ParryPresentation.receiver = ParryClient::accept;
            });
        }

        /**
         * The sprite set arrives when the provider factory is called. Until then, BladeVfx.sprites
         * stays null and ParryFx.accept drops every cue.
         */
        @SubscribeEvent
        public static void particles(RegisterParticleProvidersEvent event) {
            // The blade type spawns nothing itself; its sprites texture every mesh effect.
            event.registerSpriteSet(Samurai.BLADE.get(), sprites -> {
                BladeVfx.sprites = sprites;
                // The provider returns null, so spawning a blade particle directly never creates
                // one.
                return (type, level, x, y, z, dx, dy, dz) -> null;
            });
        }
    }
}
