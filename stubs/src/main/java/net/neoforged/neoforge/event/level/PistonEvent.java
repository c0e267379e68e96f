// Stand-in for NeoForge 21.1's PistonEvent with a plain structure resolver: the blocks in a line in front of the piston, up to a poppy that the push destroys, written from this project's calls.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final BlockPos pos;
    private final Direction direction;
    private final PistonMoveType moveType;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { this.level = level; this.pos = pos; this.direction = direction; this.moveType = moveType; }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public Direction getDirection() { return direction; }
    public PistonMoveType getPistonMoveType() { return moveType; }
    public BlockPos getFaceOffsetPos() { return pos.relative(direction); }

    /** Pushing moves the line of up to twelve blocks in front and destroys a poppy that ends it; retracting a sticky piston pulls the block two in front. */
    public Resolver getStructureHelper() { return new Resolver(level, pos, direction, moveType.isExtend); }

    public enum PistonMoveType {
        EXTEND(true), RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) { this.isExtend = isExtend; }
    }

    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }

    public static class Resolver {
        private final Level level;
        private final BlockPos pos;
        private final Direction direction;
        private final boolean extend;
        private final List<BlockPos> toPush = new ArrayList<>();
        private final List<BlockPos> toDestroy = new ArrayList<>();

        Resolver(Level level, BlockPos pos, Direction direction, boolean extend) { this.level = level; this.pos = pos; this.direction = direction; this.extend = extend; }

        public boolean resolve() {
            toPush.clear();
            toDestroy.clear();
            if (!extend) {
                BlockPos pulled = pos.relative(direction).relative(direction);
                if (!level.getBlockState(pulled).isAir()) toPush.add(pulled);
                return true;
            }
            for (BlockPos next = pos.relative(direction); !level.getBlockState(next).isAir(); next = next.relative(direction)) {
                if (level.getBlockState(next).is(Blocks.POPPY)) { toDestroy.add(next); break; }
                if (toPush.size() == 12) return false;
                toPush.add(next);
            }
            return true;
        }

        public List<BlockPos> getToPush() { return toPush; }
        public List<BlockPos> getToDestroy() { return toDestroy; }
    }
}
