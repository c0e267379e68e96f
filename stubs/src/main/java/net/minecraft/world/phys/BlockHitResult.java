// Stand-in for Minecraft 1.21.1's BlockHitResult, written from this project's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final Type type;

    /**
     * Takes the type directly, unlike Minecraft, which derives it.
     */
    public BlockHitResult(BlockPos pos, Direction direction, Type type) { this.pos = pos; this.direction = direction; this.type = type; }

    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
    @Override public Type getType() { return type; }
}
