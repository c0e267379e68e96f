/*
 * Queues the chunks around each client-side block change on the shared map, after the game's own
 * handling on both update paths.
 */
package dev.fenmelor.mixin;

import dev.fenmelor.client.ClientState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientTerrainMixin {
    @Inject(method = "sendBlockUpdated", at = @At("TAIL"))
    private void fenmelor$updated(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        // Shifting by 4 floors a block coordinate to its 16-wide chunk, so x = 35 gives 2 and x =
        // -1 gives -1; the double cast lets the mixin pass itself as the level.
        ClientState.MAP.enqueueNear((ClientLevel) (Object) this, pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Inject(method = "setBlocksDirty", at = @At("TAIL"))
    private void fenmelor$dirty(BlockPos pos, BlockState oldState, BlockState newState, CallbackInfo ci) {
        ClientState.MAP.enqueueNear((ClientLevel) (Object) this, pos.getX() >> 4, pos.getZ() >> 4);
    }
}
