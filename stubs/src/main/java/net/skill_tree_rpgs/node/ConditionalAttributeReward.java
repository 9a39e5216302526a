// Stand-in for Skill Tree RPGs' conditional attribute reward: its modifier is on a player who has the skill while the
// condition holds, checked again every player tick.
package net.skill_tree_rpgs.node;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.reward.builtin.AttributeReward;
import net.skill_tree_rpgs.attributes.ConditionalAttributeModifier;

public class ConditionalAttributeReward implements Reward {
    private final ConditionalAttributeModifier conditionalModifier;
    /** The players who have a skill carrying this reward. */
    private final Set<UUID> players = new HashSet<>();

    public ConditionalAttributeReward(ConditionalAttributeModifier conditionalModifier) { this.conditionalModifier = conditionalModifier; }

    /** Data: the attribute reward's fields plus "condition": "low_health" | "holding_sword". */
    public static ConditionalAttributeReward parse(JsonObject data, ResourceLocation id) {
        var modifier = new AttributeModifier(id, data.get("value").getAsDouble(), AttributeReward.operation(data));
        var condition = ConditionalAttributeModifier.Condition.valueOf(data.get("condition").getAsString().toUpperCase(Locale.ROOT));
        return new ConditionalAttributeReward(new ConditionalAttributeModifier(AttributeReward.attribute(data), modifier, condition));
    }

    @Override
    public void update(ServerPlayer player, int count) {
        if (count > 0) players.add(player.getUUID());
        else players.remove(player.getUUID());
        tick(player);
    }

    /** Puts the modifier on or takes it off as the player has the skill and the condition holds now. */
    public void tick(Player player) {
        var instance = player.getAttribute(conditionalModifier.attribute());
        if (instance == null) return;
        var id = conditionalModifier.modifier().id();
        boolean active = players.contains(player.getUUID()) && conditionalModifier.condition().test(player);
        if (active && !instance.hasModifier(id)) instance.addTransientModifier(conditionalModifier.modifier());
        if (!active) instance.removeModifier(id);
    }

    /** Takes the modifier off every online player. */
    @Override
    public void dispose(RewardDisposeContext context) {
        players.clear();
        for (var player : context.getServer().getPlayerList().getPlayers()) tick(player);
    }
}
