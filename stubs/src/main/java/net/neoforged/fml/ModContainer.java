// Stand-in for NeoForge 21.1's ModContainer: the configs and extension points a mod registers, written from this project's calls.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String id;
    public final Map<ModConfig.Type, ModConfigSpec> configs = new HashMap<>();
    public final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String id) {
        this.id = id;
        ModList.get().mods.add(id);
    }

    public String getModId() { return id; }
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
    public <T> void registerExtensionPoint(Class<T> type, T extension) { extensions.put(type, extension); }
}
