// Stand-in for Better Combat's server packet handlers: swing animations and attack requests.
package net.bettercombat.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.BetterCombatMod;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;

public final class ServerNetwork {
    /** The swing animation each player is playing, as relayed to the players watching them. */
    public static final Map<UUID, String> animations = new ConcurrentHashMap<>();

    public static void handleAttackAnimation(Packets.AttackAnimation data, MinecraftServer server, ServerPlayer from) {
        String name = data.animationName();
        if (name.isEmpty() || name.equals(Packets.AttackAnimation.StopSymbol)) animations.remove(from.getUUID());
        else animations.put(from.getUUID(), name);
    }

    /**
     * Queues, for the next server tick, the request's current attack: a melee attack on each requested live target
     * within weapon range, its hurt immunity cleared first when fast attacks are allowed. Nothing without a weapon.
     */
    public static void handleAttackRequest(Packets.C2S_AttackRequest packet, MinecraftServer server, ServerPlayer from,
            ServerGamePacketListenerImpl handler) {
        server.executeIfPossible(() -> {
            var hand = PlayerAttackHelper.getCurrentAttack(from, packet.comboCount());
            if (hand == null) return;
            double range = PlayerAttackHelper.getRangeForItem(from, hand.itemStack());
            var eye = from.getEyePosition();
            for (int id : packet.entityIds()) {
                var target = from.level().getEntity(id);
                if (target == null || target == from || !target.isAlive()) continue;
                // Distance from the eye to the nearest point of the target's box.
                var box = target.getBoundingBox();
                double dx = Math.max(0, Math.max(box.minX - eye.x, eye.x - box.maxX));
                double dy = Math.max(0, Math.max(box.minY - eye.y, eye.y - box.maxY));
                double dz = Math.max(0, Math.max(box.minZ - eye.z, eye.z - box.maxZ));
                if (dx * dx + dy * dy + dz * dz > range * range) continue;
                if (BetterCombatMod.config.allow_fast_attacks && target instanceof LivingEntity) target.invulnerableTime = 0;
                from.attack(target);
            }
        });
    }
}
