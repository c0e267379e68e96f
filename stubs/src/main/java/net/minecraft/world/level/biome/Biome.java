// Stand-in for Minecraft 1.21.1's Biome, written from this project's calls.
package net.minecraft.world.level.biome;

public class Biome {}
