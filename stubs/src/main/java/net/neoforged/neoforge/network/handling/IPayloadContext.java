// Stand-in for NeoForge 21.1's IPayloadContext, written from this project's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public record IPayloadContext(Player player) {
    /** The stand-in delivers payloads on the game thread already, so the work runs at once. */
    public void enqueueWork(Runnable work) { work.run(); }
}
