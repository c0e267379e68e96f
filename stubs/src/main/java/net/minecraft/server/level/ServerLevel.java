// Stand-in for Minecraft 1.21.1's ServerLevel: blocks, loaded and forced chunks, saved data, written from this project's calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage storage;
    /** Forced chunks and the ticket owners holding each. */
    public final Map<Long, Set<UUID>> forced = new HashMap<>();
    /** The clients watching this level; they get every change made with flag 2. */
    public Watcher watchers = (pos, old, state) -> {};

    public interface Watcher { void changed(BlockPos pos, BlockState old, BlockState state); }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.storage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return storage; }

    @Override protected void blockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {
        if ((flags & 2) != 0) watchers.changed(pos, old, state);
    }

    /** Chunks within eight of a player in this level stay loaded, and so do forced ones. */
    public void updateLoadedChunks() {
        Set<Long> now = new HashSet<>(forced.keySet());
        for (Entity entity : entities) if (entity instanceof ServerPlayer player) {
            for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) now.add(chunkKey(player.chunkPosition().x + x, player.chunkPosition().z + z));
        }
        loaded.retainAll(now);
        loaded.addAll(now);
    }
}
