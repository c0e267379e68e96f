/*
 * Per-world saved data attached to the overworld's data storage under the name "fenmelor". It
 * holds a world id, the claim list, and waypoints grouped under string keys. All of it is stored
 * as a single pretty-printed JSON string in the "json" tag, which Gson reads back through the
 * Storage record.
 */
package dev.fenmelor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class RufusData extends SavedData {
    public final String worldId;
    public final List<Model.Claim> claims;
    public final Map<String, List<Model.Waypoint>> waypoints;

    public record Storage(String worldId, List<Model.Claim> claims, Map<String, List<Model.Waypoint>> waypoints) {}

    public RufusData() {
        // A fresh world gets a random id. Marking the data dirty makes the first save write it
        // even if nothing else changes.
        this(new Storage(UUID.randomUUID().toString(), new ArrayList<>(), new HashMap<>()));
        setDirty();
    }

    private RufusData(Storage storage) {
        this.worldId = storage.worldId();
        this.claims = storage.claims();
        this.waypoints = storage.waypoints();
    }

    public static RufusData get(MinecraftServer server) {
        // Loads the stored data if it exists, or creates an empty instance and registers it on
        // first access.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RufusData::new, (tag, lookup) -> new RufusData(FenmeLor.GSON.fromJson(tag.getString("json"), Storage.class))),
                "fenmelor"
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putString("json", FenmeLor.GSON.toJson(new Storage(worldId, claims, waypoints)));
        return tag;
    }

    public Model.Claim at(String dimension, int x, int z) {
        // Linear scan that returns the first claim on that chunk, or null when none matches.
        return claims.stream().filter(claim -> claim.dimension().equals(dimension) && claim.x() == x && claim.z() == z).findFirst().orElse(null);
    }
}
