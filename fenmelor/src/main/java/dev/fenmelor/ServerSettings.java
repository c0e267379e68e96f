package dev.fenmelor;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side limits and switches. Claims per team accept 0 to 2048 (default 256) and loaded
 * chunks per team 0 to 256 (default 16). By default explosions spare claims and claim chunks stay
 * loaded only while a team member is online.
 * NeoForge clamps out-of-range values of these settings. CAVES defaults to true, yet an existing
 * false value in the file still turns cave layers off.
 */
public final class ServerSettings {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue CLAIM_LIMIT;
    public static final ModConfigSpec.IntValue LOAD_LIMIT;
    public static final ModConfigSpec.BooleanValue OFFLINE_LOADING;
    public static final ModConfigSpec.BooleanValue CAVES;
    public static final ModConfigSpec.BooleanValue ENTITIES;
    public static final ModConfigSpec.BooleanValue TEAM_LOCATIONS;
    public static final ModConfigSpec.BooleanValue OP_TELEPORT;
    public static final ModConfigSpec.BooleanValue EXPLOSIONS;
    public static final ModConfigSpec.BooleanValue SHARE_TERRAIN;

    static {
        var builder = new ModConfigSpec.Builder();
        // A limit of 0 is within range, so a team can be allowed no claims or no loaded chunks.
        CLAIM_LIMIT = builder.defineInRange("claimsPerTeam", 256, 0, 2048);
        LOAD_LIMIT = builder.defineInRange("loadedChunksPerTeam", 16, 0, 256);
        OFFLINE_LOADING = builder.define("offlineChunkLoading", false);
        CAVES = builder.comment("Allow manual and automatic cave layers on connected clients. Existing false values still disable this feature.")
                .define("allowCaveMap", true);
        ENTITIES = builder.define("allowEntityRadar", true);
        TEAM_LOCATIONS = builder.define("shareTeamLocations", true);
        OP_TELEPORT = builder.define("allowOperatorTeleport", false);
        EXPLOSIONS = builder.define("allowExplosionsInClaims", false);
        SHARE_TERRAIN = builder.define("allowTeamTerrainSharing", true);
        // Build only after every define; anything defined after this call is not part of SPEC.
        SPEC = builder.build();
    }

    private ServerSettings() {
    }
}
