// Stand-in for NeoForge's config spec: built from its definitions; no file is written or read.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    public static class DoubleValue {}

    public static class Builder {
        public Builder comment(String... lines) { return this; }
        /**
         * The arguments are dropped and the value has no get(), unlike NeoForge's, which holds the
         * configured value.
         */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return new DoubleValue(); }
        public ModConfigSpec build() { return new ModConfigSpec(); }
    }
}
