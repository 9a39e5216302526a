// Stand-in for Skill Tree RPGs' mod start: its reward types for Puffish Skills and the per-tick check of conditional
// attribute rewards. Its categories (class_skills, weapon_skills) are data in data/skill_tree_rpgs.
package net.skill_tree_rpgs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.SkillsAPI;
import net.skill_tree_rpgs.node.ConditionalAttributeReward;
import net.skill_tree_rpgs.node.SpellContainerReward;

public final class SkillTreeRpgs {
    private static boolean started;

    private SkillTreeRpgs() {}

    /** The host calls this at start with skill_tree_rpgs (and puffish_skills) loaded, before the first data load. */
    public static void init() {
        SkillsAPI.registerReward(ResourceLocation.fromNamespaceAndPath("skill_tree_rpgs", "spell_container"), SpellContainerReward::parse);
        SkillsAPI.registerReward(ResourceLocation.fromNamespaceAndPath("skill_tree_rpgs", "conditional_attribute"), ConditionalAttributeReward::parse);
        if (started) return;
        started = true;
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, SkillTreeRpgs::tick);
    }

    static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (var category : SkillsMod.categories().values())
            for (var definition : category.definitions())
                for (var reward : definition.rewards())
                    if (reward.instance() instanceof ConditionalAttributeReward conditional) conditional.tick(player);
    }
}
