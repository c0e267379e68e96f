// Stand-in for Minecraft 1.21.1's BlockColors: the plains grass and foliage tints, written from this project's calls.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int getColor(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        if (!BlockRenderDispatcher.tinted(state.getBlock())) return -1;
        return state.is(Blocks.GRASS_BLOCK) ? 0x91BD59 : 0x77AB2F;
    }
}
