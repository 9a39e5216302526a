// Stand-in for Spell Engine's spell modifiers: what a caster's passive spells change about a spell.
package net.spell_engine.internals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.utils.PatternMatching;

public final class SpellModifiers {
    /** The modifiers of the caster's passive spells whose pattern matches the spell. */
    public static List<Spell.Modifier> of(LivingEntity caster, Holder<Spell> spell) {
        var found = new ArrayList<Spell.Modifier>();
        if (!(caster instanceof Player player)) return found;
        for (var passive : SpellContainerSource.passiveSpellsOf(player)) {
            if (passive.value().modifiers == null) continue;
            for (var modifier : passive.value().modifiers)
                if (PatternMatching.matches(spell, SpellRegistry.KEY, modifier.spell_pattern)) found.add(modifier);
        }
        return found;
    }
}
