// Stand-in for Spell Engine's caster interfaces, which the real mod mixes into every player.
package net.spell_engine.internals.casting;

import net.spell_engine.internals.SpellCooldownManager;

public interface SpellCaster {
    interface Player {
        SpellCooldownManager getCooldownManager();
        SpellCast.Process getSpellCastProcess();
        void setSpellCastProcess(SpellCast.Process process);
    }
}
