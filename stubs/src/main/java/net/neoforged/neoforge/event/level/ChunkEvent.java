// Stand-in for NeoForge 21.1's ChunkEvent, written from this project's calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelChunk chunk;

    protected ChunkEvent(LevelChunk chunk) { this.chunk = chunk; }

    public LevelChunk getChunk() { return chunk; }
    public Level getLevel() { return chunk.level(); }

    public static class Load extends ChunkEvent {
        /**
         * No isNewChunk here, unlike NeoForge's Load.
         */
        public Load(LevelChunk chunk) { super(chunk); }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) { super(chunk); }
    }
}
