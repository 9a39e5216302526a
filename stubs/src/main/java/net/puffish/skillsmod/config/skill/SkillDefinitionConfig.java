// Stand-in for Puffish Skills' skill definition: the description and rewards shared by the skills that use it.
package net.puffish.skillsmod.config.skill;

import java.util.List;

import net.minecraft.network.chat.Component;

public record SkillDefinitionConfig(String id, Component description, List<SkillRewardConfig> rewards) {}
