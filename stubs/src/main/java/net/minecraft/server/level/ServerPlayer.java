// Stand-in for Minecraft 1.21.1's ServerPlayer: stands where it is put, written from this project's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, boolean modded) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(modded);
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        level.entities.remove(this);
        level = target;
        target.entities.add(this);
        moveTo(x, y, z, yRot, xRot);
    }

    /**
     * Sends no chat packet: the message goes to the player of this game window, or is kept and
     * printed for other players.
     */
    @Override public void displayClientMessage(Component message, boolean overlay) {
        if (connection.local) Minecraft.getInstance().player.displayClientMessage(message, overlay);
        else {
            messages.add(message.getString());
            System.out.println("(" + getGameProfile().getName() + (overlay ? " action bar" : "") + ") " + message.getString());
        }
    }
}
