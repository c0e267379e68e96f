// Stand-in for NeoForge 21.1's BlockEvent family, written from this project's calls.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    /**
     * The state argument is dropped and there is no getState, while NeoForge's BlockEvent stores
     * and returns it.
     */
    protected BlockEvent(Level level, BlockPos pos, BlockState state) { this.level = level; this.pos = pos; }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }

        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, Entity entity) { super(level, pos, placed); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;

        public EntityMultiPlaceEvent(Level level, List<BlockSnapshot> snapshots, BlockState placed, Entity entity) { super(level, snapshots.getFirst().getPos(), placed, entity); this.snapshots = snapshots; }

        public List<BlockSnapshot> getReplacedBlockSnapshots() { return snapshots; }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, Entity entity) { super(level, pos, state); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }

    /**
     * Only a position here, while NeoForge's BlockSnapshot also keeps the level and the replaced
     * state.
     */
    public record BlockSnapshot(BlockPos getPos) {}
}
