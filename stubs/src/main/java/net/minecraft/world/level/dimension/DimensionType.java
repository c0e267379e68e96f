// Stand-in for Minecraft 1.21.1's DimensionType, written from this project's calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int minY, int height) {}
