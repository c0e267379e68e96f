// Stand-in for Minecraft 1.21.1's CompoundTag: string entries only, kept as JSON on disk, written from this project's calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    public final Map<String, String> entries = new LinkedHashMap<>();

    public void putString(String key, String value) { entries.put(key, value); }
    public String getString(String key) { return entries.getOrDefault(key, ""); }
}
