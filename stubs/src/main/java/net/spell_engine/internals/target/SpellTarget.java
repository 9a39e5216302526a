// Stand-in for Spell Engine's spell targeting types.
package net.spell_engine.internals.target;

public final class SpellTarget {
    /** Whether an impact lands on the aimed entity or on entities in an area. */
    public enum FocusMode { DIRECT, AREA }

    public enum Intent { HARMFUL }
}
