// Stand-in for NeoForge's config spec: bounded values with defaults (no file is written).
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public final Map<String, DoubleValue> values;

    private ModConfigSpec(Map<String, DoubleValue> values) { this.values = Map.copyOf(values); }

    public static class DoubleValue {
        private final double min, max;
        private double value;
        DoubleValue(double value, double min, double max) { this.value = value; this.min = min; this.max = max; }
        public double get() { return value; }
        /** Values out of range fall back into the bounds, as the config loader clamps them. */
        public void set(double next) { value = Math.max(min, Math.min(max, next)); }
    }

    public static class Builder {
        private final Map<String, DoubleValue> values = new LinkedHashMap<>();
        public Builder comment(String... lines) { return this; }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            var value = new DoubleValue(defaultValue, min, max);
            values.put(path, value);
            return value;
        }
        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }
}
