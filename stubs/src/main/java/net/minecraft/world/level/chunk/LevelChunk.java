// Stand-in for Minecraft 1.21.1's LevelChunk: a loaded chunk of a level, written from this project's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LevelChunk(Level level, ChunkPos getPos) {}
