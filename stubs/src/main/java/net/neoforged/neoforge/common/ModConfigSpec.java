// Stand-in for NeoForge's config spec: the defined values by path (no file is written).
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public final Map<String, DoubleValue> values;

    private ModConfigSpec(Map<String, DoubleValue> values) { this.values = Map.copyOf(values); }

    public static class DoubleValue {}

    public static class Builder {
        private final Map<String, DoubleValue> values = new LinkedHashMap<>();
        public Builder comment(String... lines) { return this; }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            var value = new DoubleValue();
            values.put(path, value);
            return value;
        }
        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }
}
