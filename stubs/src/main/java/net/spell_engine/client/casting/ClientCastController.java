// Stand-in for Spell Engine's client cast controller: the local player's predicted cast and the targets it shows.
package net.spell_engine.client.casting;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.spell_engine.internals.casting.SpellCast;

public class ClientCastController {
    private final LocalPlayer player;
    private SpellCast.Process predictedProcess;

    public ClientCastController(LocalPlayer player) { this.player = player; }

    /** Each client tick the prediction follows the local player's cast. */
    public void tick() { predictedProcess = player.getSpellCastProcess(); }

    /** The entities within interaction range in front of the player. */
    public List<Entity> currentTargets() {
        var eye = player.getEyePosition();
        var look = player.getLookAngle();
        double range = player.entityInteractionRange();
        return player.level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(range), entity -> entity != player
                && entity.position().distanceTo(player.position()) <= range && entity.getBoundingBox().getCenter().subtract(eye).dot(look) > 0);
    }
}
