/*
 * Client-only preferences kept as JSON in the loader's config directory. `load` returns a fresh
 * default instance when the file is absent, unreadable or parses to null, and otherwise
 * range-checks the parsed values. `save` writes every field back, and callers invoke it right
 * after each change.
 */
package dev.fenmelor.client;

import dev.fenmelor.FenmeLor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ClientSettings {
    /**
     * Defaults for a fresh install; fields absent from the file keep them because Gson builds the
     * object through the no-arg constructor.
     */
    public boolean enabled = true, rotate, entities = true, claims = true, grid, markers = true, shareTerrain, caves, round, textures = true;
    public int caveMode = 1, mobCap = 24, updateRadius = 1, size = 144, corner = 1, opacity = 90, zoom = 2, terrainView = 0;

    private static Path path() { return FMLPaths.CONFIGDIR.get().resolve("fenmelor-client.json"); }
    public static ClientSettings load() {
        try { if (Files.exists(path())) { var result = FenmeLor.GSON.fromJson(Files.readString(path()), ClientSettings.class);
                // Hand-edited values are brought into range: size 80..240, corner wraps to 0..3
                // (-1 becomes 3), terrainView wraps to 0..2.
                // caveMode wraps to 0..2 as well, since the settings screen indexes its labels by it.
                if (result != null) { result.size = Math.clamp(result.size, 80, 240); result.corner = Math.floorMod(result.corner, 4);
                    // Opacity is held to 20..100 and zoom to 1..8, the same range the zoom keys
                    // stay within.
                    result.opacity = Math.clamp(result.opacity, 20, 100); result.zoom = Math.clamp(result.zoom, 1, 8);
                    result.caveMode = Math.floorMod(result.caveMode, 3);
                    result.terrainView = Math.floorMod(result.terrainView, 3); return result; } }
        } catch (IOException | RuntimeException exception) { FenmeLor.LOG.warn("Could not load client preferences", exception); }
        return new ClientSettings();
    }
    /**
     * Creates the config directory first; a failed write is only logged, and the in-memory values
     * remain.
     */
    public void save() { try { Files.createDirectories(path().getParent()); Files.writeString(path(), FenmeLor.GSON.toJson(this)); }
        catch (IOException exception) { FenmeLor.LOG.warn("Could not save client preferences", exception); } }
}
