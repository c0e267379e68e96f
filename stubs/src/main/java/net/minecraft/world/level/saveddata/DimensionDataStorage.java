// Stand-in for Minecraft 1.21.1's DimensionDataStorage: saved data kept per name and written as <name>.dat, written from this project's calls.
package net.minecraft.world.level.saveddata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private static final Gson GSON = new Gson();
    private final Path folder;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = folder.resolve(name + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                CompoundTag tag = new CompoundTag();
                // The file is read as a JSON object of strings, not as compressed NBT as in
                // Minecraft.
                tag.entries.putAll(GSON.<Map<String, String>>fromJson(Files.readString(file), new TypeToken<LinkedHashMap<String, String>>() {}.getType()));
                return factory.deserializer().apply(tag, registries);
            } catch (IOException exception) { throw new UncheckedIOException(exception); }
        });
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                // Written as plain JSON of the tag's entries.
                Files.writeString(folder.resolve(name + ".dat"), GSON.toJson(data.save(new CompoundTag(), registries).entries));
                data.setDirty(false);
            } catch (IOException exception) { throw new UncheckedIOException(exception); }
        });
    }
}
