/*
 * Exposes the conditionalModifier field of the skill tree mod's ConditionalAttributeReward.
 * @Pseudo keeps this mixin from failing when that class is not present.
 */
package server.samurai.mixin;

import net.skill_tree_rpgs.attributes.ConditionalAttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "net.skill_tree_rpgs.node.ConditionalAttributeReward", remap = false)
public interface TreeConditionalAccessor {
    @Accessor("conditionalModifier") ConditionalAttributeModifier samurai$modifier();
}
