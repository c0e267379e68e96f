// Stand-in for Minecraft 1.21.1's ChunkPos, written from this project's calls.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
}
