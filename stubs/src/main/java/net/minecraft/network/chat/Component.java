// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Declares no visit methods, unlike the game's Component.
 */
public interface Component {
    ComponentContents getContents();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();

    /** The plain text: this component's contents followed by its siblings'. */
    default String getString() {
        var out = new StringBuilder(getContents().resolve());
        for (var sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    static MutableComponent empty() { return new MutableComponent(new ComponentContents.Literal("")); }
    static MutableComponent literal(String text) { return new MutableComponent(new ComponentContents.Literal(text)); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
}
