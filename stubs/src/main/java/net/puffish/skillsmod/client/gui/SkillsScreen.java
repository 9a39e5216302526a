// Stand-in for Puffish Skills' skill screen: draws each connection of the shown category, recording whether it was
// drawn both ways (a plain line) or one way (a line with an arrow head).
package net.puffish.skillsmod.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.puffish.skillsmod.client.network.packets.in.ShowCategoryInPacket;

public class SkillsScreen {
    /** One drawn connection. */
    public record Line(String from, String to, boolean bothWays) {}

    /** The screen the client has open (the real mod hands it to the game's screen slot). */
    public static SkillsScreen open;

    public final ShowCategoryInPacket category;
    /** The connections drawn by the last frame, each with how it was drawn. */
    public final List<Line> lines = new ArrayList<>();
    /** The arrow heads drawn by the last frame, one per one-way connection. */
    public final List<Line> arrows = new ArrayList<>();

    public SkillsScreen(ShowCategoryInPacket category) { this.category = category; }

    private void drawContentWithCategory(ShowCategoryInPacket category) {
        var lines = this.lines;
        var arrows = this.arrows;
        // The real screen draws its other layers (background, frames, icons, tooltips) through lambdas before and
        // between its two connection passes, and the mod names those passes by their compiled names
        // (lambda$drawContentWithCategory$17 and $20); the empty layers below keep that numbering.
        Runnable[] before = {() -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {},
                () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}, () -> {}};
        for (var layer : before) layer.run();
        // Lines: a bidirectional connection is a plain line, a one-way one gets an arrow head below.
        category.connections().forEach(connection -> lines.add(
                new Line(connection.skillAId(), connection.skillBId(), connection.bidirectional())));
        Runnable[] between = {() -> {}, () -> {}};
        for (var layer : between) layer.run();
        // Arrow heads, pointing from the first skill to the second.
        category.connections().forEach(connection -> {
            if (!connection.bidirectional()) arrows.add(new Line(connection.skillAId(), connection.skillBId(), false));
        });
    }

    /** Draws one frame. */
    public void render() {
        lines.clear();
        arrows.clear();
        drawContentWithCategory(category);
    }

    /** Opens the screen for a category the server showed and draws its first frame. */
    public static void show(ShowCategoryInPacket category) {
        open = new SkillsScreen(category);
        open.render();
    }
}
