// Stand-in for Spell Engine's accessor to the item stack's attribute modifier tooltip line (implemented by ItemStack).
package net.spell_engine.mixin.client;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public interface ItemStackTooltipAccessor {
    void spellEngine_appendAttributeModifierTooltip(Consumer<Component> output, Player player, Holder<Attribute> attribute,
            AttributeModifier modifier);
}
