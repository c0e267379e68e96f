// Stand-in for Minecraft 1.21.1's PlayerList, written from this project's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayerByName(String name) { return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
}
