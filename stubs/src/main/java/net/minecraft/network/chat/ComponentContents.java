// Stand-in for Minecraft's component contents.
package net.minecraft.network.chat;

public interface ComponentContents {
    String resolve();

    record Literal(String text) implements ComponentContents {
        @Override public String resolve() { return text; }
    }
}
