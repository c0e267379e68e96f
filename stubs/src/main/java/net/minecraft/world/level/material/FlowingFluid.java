// Stand-in for Minecraft 1.21.1's FlowingFluid: only the spread check, no fluid simulation, written from this project's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    public FlowingFluid(String name) { super(name); }

    /** The game asks this before the fluid at from spreads one block towards direction; it fills the block when allowed. */
    public boolean spread(Level level, BlockPos from, Direction direction) {
        BlockPos to = from.relative(direction);
        BlockState toState = level.getBlockState(to);
        if (!canSpreadTo(level, from, level.getBlockState(from), direction, to, toState, toState.getFluidState(), Fluids.WATER)) return false;
        level.setBlock(to, Blocks.WATER.defaultBlockState(), 3);
        return true;
    }

    private boolean canSpreadTo(BlockGetter level, BlockPos from, BlockState fromState, Direction direction, BlockPos to, BlockState toState, FluidState toFluid, Fluid fluid) {
        return toState.isAir() && toFluid.isEmpty();
    }
}
