// Stand-in for Minecraft 1.21.1's server side of a player's connection, written from this project's calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    /** Whether the player's client registered the mod's channels; a fake player has none. */
    public boolean modded;
    /** True for the player of this game window; others have no window, and what reaches them is kept here. */
    public boolean local;
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(boolean modded) { this.modded = modded; }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return modded && PayloadRegistrar.CHANNELS.containsKey(type.id()); }
}
