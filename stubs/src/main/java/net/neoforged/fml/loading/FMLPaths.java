// Stand-in for NeoForge 21.1's FMLPaths: the game folder is the system property standin.gamedir (default "run"), written from this project's calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String child;

    FMLPaths(String child) { this.child = child; }

    public Path get() { return Path.of(System.getProperty("standin.gamedir", "run")).toAbsolutePath().resolve(child); }
}
