// Stand-in for Spell Engine's player animation reference.
package net.spell_engine.api.spell.fx;

public record PlayerAnimation(String id, float speed) {
    public PlayerAnimation(String id) { this(id, 1F); }
}
