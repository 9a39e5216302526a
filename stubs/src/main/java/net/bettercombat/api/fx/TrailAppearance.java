// Stand-in for Better Combat's weapon trail colours.
package net.bettercombat.api.fx;

public class TrailAppearance {
    public final Part primary, secondary;

    public TrailAppearance(Part primary, Part secondary) { this.primary = primary; this.secondary = secondary; }

    /** One trail layer: colour packed as RGBA in the low 32 bits, and whether it glows. */
    public record Part(long color_rgba, boolean glow) {}
}
