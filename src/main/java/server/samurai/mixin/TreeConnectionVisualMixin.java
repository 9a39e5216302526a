/*
 * Changes how the skills screen decides whether a connection is bidirectional, so links between
 * two of this mod's tree skills are drawn as bidirectional.
 */
package server.samurai.mixin;

import net.puffish.skillsmod.client.config.skill.ClientSkillConnectionConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.puffish.skillsmod.client.gui.SkillsScreen", remap = false)
public abstract class TreeConnectionVisualMixin {
    // Connections between two samurai tree skills are drawn as if bidirectional.
    @Redirect(method = {"lambda$drawContentWithCategory$17", "lambda$drawContentWithCategory$20"},
        at = @At(value = "INVOKE", target = "Lnet/puffish/skillsmod/client/config/skill/ClientSkillConnectionConfig;bidirectional()Z"),
        require = 2)
    private static boolean samurai$plainConnection(ClientSkillConnectionConfig connection) {
        // Both ends must carry the samurai_rpg:tree_ prefix. A link from a tree skill to a skill
        // outside the tree keeps its configured direction.
        return connection.bidirectional()
                || (connection.skillAId().startsWith("samurai_rpg:tree_")
                && connection.skillBId().startsWith("samurai_rpg:tree_"));
    }
}
