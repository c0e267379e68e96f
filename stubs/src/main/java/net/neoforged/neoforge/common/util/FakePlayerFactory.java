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
        return PLAYERS.computeIfAbsent(profile, key -> new ServerPlayer(level.getServer(), level, key, false));
    }

    private FakePlayerFactory() {}
}
