// Stand-in for Minecraft 1.21.1's MapColor, written from this project's calls.
package net.minecraft.world.level.material;

public class MapColor {
    public final int col;

    public MapColor(int col) { this.col = col; }
}
