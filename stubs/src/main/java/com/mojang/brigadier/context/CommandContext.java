// Stand-in for Brigadier's command context.
package com.mojang.brigadier.context;

/**
 * Has no argument lookup, unlike Brigadier's.
 */
public record CommandContext<S>(S source, String input) {
    public S getSource() { return source; }
}
