// Stand-in for FTB Teams (the team manager: every player's personal team and the parties), written from this project's calls.
package dev.ftb.mods.ftbteams.api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class TeamManager {
    // Plain static maps, kept only while this JVM runs: nothing is written to the world folder, so a
    // new run of the host forgets every party (claims owned by a party then belong to no one's team).
    static final Map<UUID, Team> TEAMS = new LinkedHashMap<>();
    static final Map<UUID, UUID> PARTY_OF = new HashMap<>();

    TeamManager() {}

    /** The player's party, else the player's personal team (made on first use, its id derived from the player's UUID). */
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        UUID party = PARTY_OF.get(player.getUUID());
        if (party != null) return Optional.of(TEAMS.get(party));
        UUID id = UUID.nameUUIDFromBytes(("personal " + player.getUUID()).getBytes(StandardCharsets.UTF_8));
        return Optional.of(TEAMS.computeIfAbsent(id, ignored -> new Team(id, player.getGameProfile().getName(), false, player.getUUID())));
    }

    public Optional<Team> getTeamByID(UUID id) { return Optional.ofNullable(TEAMS.get(id)); }

    static Optional<Team> party(String name) {
        return TEAMS.values().stream().filter(team -> team.party && team.getShortName().equalsIgnoreCase(name)).findFirst();
    }
}
