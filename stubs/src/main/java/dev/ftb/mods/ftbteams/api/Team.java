// Stand-in for FTB Teams (a team: its id, short name and the ranks of its players), written from this project's calls.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Team {
    private final UUID id;
    private final String shortName;
    final boolean party;
    final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();

    Team(UUID id, String shortName, boolean party, UUID owner) {
        this.id = id;
        this.shortName = shortName;
        this.party = party;
        ranks.put(owner, TeamRank.OWNER);
    }

    public UUID getId() { return id; }
    public String getShortName() { return shortName; }
    public TeamRank getRankForPlayer(UUID player) { return ranks.getOrDefault(player, TeamRank.NONE); }
}
