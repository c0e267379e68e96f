// Stand-in for Minecraft 1.21.1's ClientLevel: shows the server level's blocks, plus changes made on the client, written from this project's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension());
        this.source = source;
        source.watchers = (pos, old, state) -> changed(pos, blocks.getOrDefault(pos, old), state, 3);
    }

    public ServerLevel source() { return source; }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState changed = blocks.get(pos);
        return changed != null ? changed : source.getBlockState(pos);
    }

    /** As in the game, a change tells the renderer (sendBlockUpdated) and marks the sections dirty when the state differs. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changed(pos, getBlockState(pos), state, flags);
        return true;
    }

    private void changed(BlockPos pos, BlockState old, BlockState state, int flags) {
        if (state == source.getBlockState(pos)) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        sendBlockUpdated(pos, old, state, flags);
        if (old != state) setBlocksDirty(pos, old, state);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {}

    /** The server level's entities as this client sees them: its own player stands for its server twin. */
    public Iterable<Entity> entitiesForRendering() {
        Minecraft mc = Minecraft.getInstance();
        List<Entity> out = new ArrayList<>();
        for (Entity entity : source.entities) out.add(entity == mc.serverPlayer ? mc.player : entity);
        return out;
    }
}
