// Stand-in for NeoForge 21.1's TicketController: forced chunks are recorded on the level by owner, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public record TicketController(ResourceLocation id, LoadingValidationCallback callback) {
    public boolean forceChunk(ServerLevel level, UUID owner, int x, int z, boolean add, boolean ticking) {
        long key = Level.chunkKey(x, z);
        if (add) return level.forced.computeIfAbsent(key, ignored -> new HashSet<>()).add(owner);
        Set<UUID> owners = level.forced.get(key);
        boolean removed = owners != null && owners.remove(owner);
        if (owners != null && owners.isEmpty()) level.forced.remove(key);
        return removed;
    }

    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }

    /** The tickets found in a level when it loads, by owner. */
    public record TicketHelper(ServerLevel level, Map<UUID, Set<Long>> getEntityTickets) {
        public void removeAllTickets(UUID owner) {
            getEntityTickets.getOrDefault(owner, Set.of()).forEach(key -> level.forced.computeIfPresent(key, (chunk, owners) -> { owners.remove(owner); return owners.isEmpty() ? null : owners; }));
        }
    }
}
