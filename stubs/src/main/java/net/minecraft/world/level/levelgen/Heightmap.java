// Stand-in for Minecraft 1.21.1's Heightmap types, written from this project's calls.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING_NO_LEAVES }

    private Heightmap() {}
}
