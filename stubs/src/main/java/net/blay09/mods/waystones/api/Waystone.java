// Stand-in for Waystones (a placed waystone: valid while its block is still in the level), written from this project's calls.
package net.blay09.mods.waystones.api;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Waystone {
    private final Level level;
    private final BlockPos pos;
    private final Block block;
    private final Component name;

    Waystone(Level level, BlockPos pos, Block block) {
        this.level = level;
        this.pos = pos.immutable();
        this.block = block;
        this.name = Component.literal("Waystone " + pos.getX() + " " + pos.getZ());
    }

    public boolean isValid() { return level.getBlockState(pos).is(block); }
    public Component getName() { return name; }
    public BlockPos getPos() { return pos; }
    public ResourceKey<Level> getDimension() { return level.dimension(); }
}
