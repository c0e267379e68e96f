// Stand-in for FTB Teams (a player's rank in a team, lowest first), written from this project's calls.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank { NONE, ALLY, MEMBER, OFFICER, OWNER }
