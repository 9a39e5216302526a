// Stand-in for Skill Tree RPGs' conditional attribute modifier: a modifier that applies while its condition holds.
package net.skill_tree_rpgs.attributes;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.SwordItem;

public record ConditionalAttributeModifier(Holder<Attribute> attribute, AttributeModifier modifier, Condition condition) {
    /** When the modifier applies; data names it in lower case ("low_health"). */
    public enum Condition {
        /** At or below half of the maximum health. */
        LOW_HEALTH {
            @Override public boolean test(Player player) { return player.getHealth() <= player.getMaxHealth() / 2; }
        },
        /** With a sword (katanas are swords) in the main hand. */
        HOLDING_SWORD {
            @Override public boolean test(Player player) { return player.getMainHandItem().getItem() instanceof SwordItem; }
        };

        public abstract boolean test(Player player);

        public String translationKey() { return "condition.skill_tree_rpgs." + name().toLowerCase(Locale.ROOT); }
    }
}
