// Stand-in for Minecraft's language table: en_us.json of every namespace the host names, read from the class path.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    /**
     * Reads en_us.json straight off the class path, unlike the game, whose abstract Language is
     * filled through resource loading.
     */
    public void load(String namespace) {
        try (var stream = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (stream == null) return;
            for (var entry : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                table.put(entry.getKey(), entry.getValue().getAsString());
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
