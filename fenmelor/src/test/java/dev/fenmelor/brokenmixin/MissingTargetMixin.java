package dev.fenmelor.brokenmixin;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A mixin whose target method does not exist: applying it must stop the game. */
@Mixin(ClientLevel.class)
public abstract class MissingTargetMixin {
    @Inject(method = "sendBlockUpdatedTypo", at = @At("TAIL"))
    private void fenmelor$never(CallbackInfo ci) {}
}
