// Stand-in for Skill Tree RPGs' spell container reward: while a player has the skill, the player holds its spell
// container under the reward's raw id.
package net.skill_tree_rpgs.node;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.internals.container.SpellContainerSource;

public class SpellContainerReward implements Reward {
    private final String rawId;
    private List<SpellContainer> containers;

    public SpellContainerReward(String rawId, List<SpellContainer> containers) {
        this.rawId = rawId;
        this.containers = containers;
    }

    /** Data: {"spell_ids": ["<spell id>", ...]}, one container holding those spells, kept under the reward's id. */
    public static SpellContainerReward parse(JsonObject data, ResourceLocation id) {
        var spells = new ArrayList<String>();
        data.getAsJsonArray("spell_ids").forEach(spell -> spells.add(spell.getAsString()));
        return new SpellContainerReward(id.toString(),
                List.of(new SpellContainer(SpellContainer.ContentType.CONTAINED, "", "", 0, spells)));
    }

    @Override
    public void update(ServerPlayer player, int count) {
        var owned = ((SpellContainerSource.Owner) player).serverSideSpellContainers();
        if (count > 0) owned.put(rawId, containers.getFirst());
        else owned.remove(rawId);
        SpellContainerSource.setDirtyServerSide(player);
    }

    /** Forgets its containers; what players were granted stays with them. */
    @Override
    public void dispose(RewardDisposeContext context) {
        containers = List.of();
    }
}
