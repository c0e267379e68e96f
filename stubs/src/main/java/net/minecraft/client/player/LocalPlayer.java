// Stand-in for Minecraft 1.21.1's LocalPlayer: follows its server player, prints what it is told, written from this project's calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin.getGameProfile());
        follow(twin);
    }

    public void follow(ServerPlayer twin) {
        moveTo(twin.getX(), twin.getY(), twin.getZ(), twin.getYRot(), twin.getXRot());
        health = twin.health;
        spectator = twin.spectator;
        invisible = twin.invisible;
    }

    @Override public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message.getString());
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
