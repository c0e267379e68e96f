/*
 * Stops fluid from flowing into a territory from outside it on the server, by comparing the
 * territories of the source and target positions before the game's own spread check runs.
 */
package dev.fenmelor.mixin;

import dev.fenmelor.ServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {
    // Fluids may not spread into a territory from outside of it.
    @Inject(method = "canSpreadTo", at = @At("HEAD"), cancellable = true)
    private void fenmelor$protectFluidBoundaries(
            BlockGetter world, BlockPos from, BlockState fromState, Direction direction,
            BlockPos to, BlockState toState, FluidState fluidState, Fluid fluid,
            CallbackInfoReturnable<Boolean> callback) {
        // Only server levels are checked, and a target in no territory is never blocked here, so
        // fluid may leave a territory but not enter another.
        if (world instanceof ServerLevel level
                && !ServerEvents.territory(level, to).isEmpty()
                && !ServerEvents.territory(level, from).equals(ServerEvents.territory(level, to))) {
            // Setting a return value cancels the game's check, so the spread is refused whatever
            // its other rules say.
            callback.setReturnValue(false);
        }
    }
}
