// Stand-in for Better Combat's client attack: the local player's swing with a Better Combat weapon, from the current
// attack of its combo to the attack request the server handles.
package net.bettercombat.client;

import java.util.Comparator;
import java.util.List;

import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.api.fx.TrailAppearanceOverride;
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.network.Packets;
import net.bettercombat.network.ServerNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class BetterCombatClient {
    /** A weapon trail before the appearance overrides: white, its outer layer fainter. */
    private static final TrailAppearance TRAIL = new TrailAppearance(new TrailAppearance.Part(0xFFFFFFB0L, false),
            new TrailAppearance.Part(0xFFFFFF60L, false));

    /** A swing's trail as the client draws it: the attack's slash particles in the trail's colours. */
    public record Trail(List<ParticlePlacement> placements, TrailAppearance appearance) {}

    /** The trail of the last swing. */
    public static Trail shown;
    private static int comboCount;

    /**
     * The attack key with a Better Combat weapon in the main hand: takes the current attack of the combo, finds the
     * entity under the crosshair within the weapon's reach and those the attack's hitbox holds, draws the trail and
     * asks the server to attack them. Without such a weapon it does nothing.
     */
    public static void startAttack(Minecraft client) {
        var player = client.player;
        var hand = PlayerAttackHelper.getCurrentAttack(player, comboCount);
        if (hand == null) return;
        var eye = player.getEyePosition();
        var reach = eye.add(player.getLookAngle().scale(PlayerAttackHelper.getStaticRange(player, hand.itemStack())));
        Entity cursor = player.level().getAllEntities().stream()
                .filter(entity -> entity != player && entity.getBoundingBox().clip(eye, reach).isPresent())
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        double range = PlayerAttackHelper.getRangeWithWeapon(player, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
        var targets = TargetFinder.findAttackTargetResult(player, cursor, hand.attack(), range).entities();
        shown = new Trail(hand.attack().particles(), TrailAppearanceOverride.apply(player, hand.itemStack(), TRAIL));
        var server = client.getSingleplayerServer();
        var from = server.getPlayerList().getPlayer(player.getUUID());
        // The request goes straight to the server handler at once. Better Combat sends it as a
        // packet after the attack's upswing.
        ServerNetwork.handleAttackRequest(new Packets.C2S_AttackRequest(comboCount++, targets.stream().mapToInt(Entity::getId).toArray()),
                server, from, from.connection);
    }
}
