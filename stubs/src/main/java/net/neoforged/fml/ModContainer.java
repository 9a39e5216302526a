// Stand-in for FML's mod container: the mod's id and its registered configs.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    public final Map<String, ModConfig> configs = new LinkedHashMap<>();

    public ModContainer(String modId) { this.modId = modId; }
    public String getModId() { return modId; }
    /**
     * Only records the config; unlike FML, no file is created or loaded.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) { configs.put(fileName, new ModConfig(type, spec, fileName)); }
}
