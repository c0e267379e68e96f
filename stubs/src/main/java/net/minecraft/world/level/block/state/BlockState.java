// Stand-in for Minecraft 1.21.1's BlockState: one state per block, written from this project's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public final class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) { this.block = block; this.fluid = fluid; }

    public Block getBlock() { return block; }
    /**
     * Only Blocks.AIR counts as air here, while in the game cave and void air do too.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean canOcclude() { return block.solid; }
    public boolean is(TagKey<Block> tag) { return tag.members().contains(BuiltInRegistries.BLOCK.getKey(block).toString()); }
    public boolean is(Block other) { return block == other; }
    public FluidState getFluidState() { return fluid; }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.color; }
    @Override public String toString() { return block.toString(); }
}
