// Stand-in for NeoForge 21.1's ModList: the mods the host was started with, written from this project's calls.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    public final Set<String> mods = new HashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String id) { return mods.contains(id); }
}
