/*
 * Plays the server-side sound and particle cues for an Issen swing and for each entity it hits.
 */
package server.samurai;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class IssenPresentation {
    public static void swing(ServerPlayer player) {
        var id = ResourceLocation.fromNamespaceAndPath("bettercombat", "katana_slash");
        // Uses the bettercombat katana sound when that id is registered and falls back to the
        // vanilla sweep otherwise.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.get(id)
                : SoundEvents.PLAYER_ATTACK_SWEEP;
        var level = player.serverLevel();
        // A null player argument makes the sound reach every nearby player, the swinger included;
        // it is placed one block above the feet.
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(), sound, SoundSource.PLAYERS,
                0.72F, 1.05F);
    }

    public static void impact(ServerPlayer player, LivingEntity entity, Vec3 direction) {
        // 55% of the bounding-box height puts the hit point around the target's middle.
        var location = entity.position().add(0, entity.getBbHeight() * 0.55, 0);
        player.serverLevel().playSound(null, location.x, location.y, location.z,
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.5F, 1.15F);
        Visuals.emit(player, 8, location, direction, 0.28, 0);
    }
}
