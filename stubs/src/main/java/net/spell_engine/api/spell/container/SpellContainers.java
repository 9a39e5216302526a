// Stand-in for Spell Engine's stock containers.
package net.spell_engine.api.spell.container;

import java.util.List;

public final class SpellContainers {
    /** An empty container for a melee weapon. */
    public static SpellContainer forMeleeWeapon() {
        return new SpellContainer(SpellContainer.ContentType.MELEE, "", "", 0, List.of());
    }
}
