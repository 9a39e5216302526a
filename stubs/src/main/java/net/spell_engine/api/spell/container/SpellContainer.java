// Stand-in for Spell Engine's spell container: the spell ids an item or a player source grants.
package net.spell_engine.api.spell.container;

import java.util.ArrayList;
import java.util.List;

/**
 * @param pool a spell tag id whose members the container also grants ("" for none)
 * @param slot the equipment slot the container works in ("" for any)
 */
public record SpellContainer(ContentType content, String pool, String slot, int max_spell_count, List<String> spell_ids) {
    public enum ContentType { CONTAINED, MELEE }

    public SpellContainer { spell_ids = List.copyOf(spell_ids); }

    public SpellContainer withSpell(String id) { return withAdditionalSpell(List.of(id)); }

    public SpellContainer withAdditionalSpell(List<String> ids) {
        var all = new ArrayList<>(spell_ids);
        for (var id : ids) if (!all.contains(id)) all.add(id);
        return new SpellContainer(content, pool, slot, max_spell_count, all);
    }
}
