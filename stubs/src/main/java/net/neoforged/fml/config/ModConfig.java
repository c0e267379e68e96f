// Stand-in for NeoForge 21.1's ModConfig types, written from this project's calls.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private ModConfig() {}
}
