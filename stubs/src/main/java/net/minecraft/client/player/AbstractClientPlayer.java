// Stand-in for Minecraft's client-side player, with the animation stack Player Animator gives every client player
// and Spell Engine's animation entry.
package net.minecraft.client.player;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.fx.PlayerAnimation;
import net.spell_engine.client.animation.AnimatablePlayer;
import net.spell_engine.internals.casting.SpellCast;

public class AbstractClientPlayer extends Player implements AnimatablePlayer {
    private final AnimationStack animations = new AnimationStack();

    public AbstractClientPlayer(ClientLevel level) { super(level); }

    public AnimationStack getAnimationStack() { return animations; }

    /** Plays the animation on the player's stack; null stops the one playing. */
    @Override
    public void playSpellAnimation(SpellCast.Animation type, PlayerAnimation animation, float speed) {
        animations.play(animation == null ? null : animation.id(), speed);
    }
}
