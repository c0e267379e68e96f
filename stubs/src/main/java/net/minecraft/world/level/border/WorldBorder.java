// Stand-in for Minecraft 1.21.1's WorldBorder at its default size, written from this project's calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos pos) { return Math.abs((long) pos.getX()) < 29_999_984 && Math.abs((long) pos.getZ()) < 29_999_984; }
}
