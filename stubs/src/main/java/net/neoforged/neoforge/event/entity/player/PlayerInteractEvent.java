// Stand-in for NeoForge 21.1's PlayerInteractEvent family, written from this project's calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    private final BlockPos pos;
    private final Direction face;

    /**
     * Unlike NeoForge, no InteractionHand is taken or kept, and RightClickBlock has no hit result.
     */
    protected PlayerInteractEvent(Player player, BlockPos pos, Direction face) { super(player); this.pos = pos; this.face = face; }

    public Level getLevel() { return getEntity().level(); }
    public BlockPos getPos() { return pos; }
    public Direction getFace() { return face; }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, BlockPos pos, Direction face) { super(player, pos, face); }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player, player.blockPosition(), null); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) { super(player, target.blockPosition(), null); this.target = target; }

        public Entity getTarget() { return target; }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, Entity target) { super(player, target.blockPosition(), null); this.target = target; }

        public Entity getTarget() { return target; }
    }
}
