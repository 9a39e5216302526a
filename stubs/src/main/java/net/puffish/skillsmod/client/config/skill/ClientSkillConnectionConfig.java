// Stand-in for Puffish Skills' client copy of a connection between two skills.
package net.puffish.skillsmod.client.config.skill;

public record ClientSkillConnectionConfig(String skillAId, String skillBId, boolean bidirectional) {}
