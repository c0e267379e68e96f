// Stand-in for Minecraft 1.21.1's Registry: ids to values and back, written from this project's calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    /**
     * A repeated id overwrites its value here; the game's registries throw on duplicates.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) { return keys.get(value); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public T get(ResourceLocation id) { return byId.get(id); }
}
