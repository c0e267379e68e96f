// Stand-in for Minecraft 1.21.1's client connection: reports the channels both sides registered, written from this project's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    /** False on a server without the mod, whose channels then never appear. */
    private final boolean modded;

    public ClientPacketListener(boolean modded) { this.modded = modded; }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return modded && PayloadRegistrar.CHANNELS.containsKey(type.id()); }
}
