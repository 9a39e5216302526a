// Stand-in for Minecraft's translatable contents: a key and its arguments, formatted through the loaded language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override public String resolve() {
        var template = Language.getInstance().getOrDefault(key);
        var values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        // Uses String.format, whereas the game parses only %s and %n$s itself.
        try { return String.format(template, values); }
        catch (java.util.IllegalFormatException exception) { return template; }
    }
}
