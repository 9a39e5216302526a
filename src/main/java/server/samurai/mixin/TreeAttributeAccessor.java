/*
 * Exposes the attribute, value and operation fields of the skills mod's AttributeReward so this
 * mod can read what a tree reward grants. @Pseudo lets loading continue when that class is absent.
 */
package server.samurai.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "net.puffish.skillsmod.reward.builtin.AttributeReward", remap = false)
public interface TreeAttributeAccessor {
    @Accessor("attribute") Holder<Attribute> samurai$attribute();

    @Accessor("value") float samurai$value();

    @Accessor("operation") AttributeModifier.Operation samurai$operation();
}
