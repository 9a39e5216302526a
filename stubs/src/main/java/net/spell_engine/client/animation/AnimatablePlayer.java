// Stand-in for Spell Engine's client player animation entry.
package net.spell_engine.client.animation;

import net.spell_engine.api.spell.fx.PlayerAnimation;
import net.spell_engine.internals.casting.SpellCast;

public interface AnimatablePlayer {
    void playSpellAnimation(SpellCast.Animation type, PlayerAnimation animation, float speed);
}
