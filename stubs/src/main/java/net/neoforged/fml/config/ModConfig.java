// Stand-in for FML's registered config.
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String fileName) {
    /**
     * Only SERVER here; FML also has COMMON and CLIENT.
     */
    public enum Type { SERVER }
}
