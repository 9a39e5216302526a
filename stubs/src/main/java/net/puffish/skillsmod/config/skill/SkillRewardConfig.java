// Stand-in for Puffish Skills' reward entry of a skill definition.
package net.puffish.skillsmod.config.skill;

import net.puffish.skillsmod.api.reward.Reward;

public record SkillRewardConfig(Reward instance) {}
