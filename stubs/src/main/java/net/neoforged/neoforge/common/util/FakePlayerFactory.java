// Stand-in for NeoForge 21.1's FakePlayerFactory: server players with no connection and not in the player list, written from this project's calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FakePlayerFactory {
    private static final Map<GameProfile, ServerPlayer> PLAYERS = new HashMap<>();

    public static ServerPlayer get(ServerLevel level, GameProfile profile) {
        ServerPlayer player = PLAYERS.get(profile);
        if (player == null || player.level() != level) PLAYERS.put(profile, player = new ServerPlayer(level.getServer(), level, profile, false));
        return player;
    }

    private FakePlayerFactory() {}
}
