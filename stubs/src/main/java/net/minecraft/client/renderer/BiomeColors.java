// Stand-in for Minecraft 1.21.1's BiomeColors: the plains water colour, written from this project's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class BiomeColors {
    public static int getAverageWaterColor(BlockGetter level, BlockPos pos) { return 0x3F76E4; }

    private BiomeColors() {}
}
