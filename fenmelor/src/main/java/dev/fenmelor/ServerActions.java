/*
 * Handles JSON map requests that players send to the server. handle parses each request and drops
 * it if that player's cooldown for the request's bucket has not passed. Otherwise it routes the
 * request to syncing, claim editing, waypoint sharing or deletion, operator teleport, terrain
 * relay or travel. Claim and waypoint edits change the shared RufusData store, mark it dirty and
 * then call sync to push a fresh snapshot to the affected online players. The three static
 * cooldown maps are keyed by player UUID and are emptied per player by disconnect or all at once
 * by reset.
 */
package dev.fenmelor;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ServerActions {
    // Last accepted request tick per player, tracked separately for sync, terrain and all other actions.
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>(), LAST_SYNC = new HashMap<>(), LAST_TERRAIN = new HashMap<>();
    /**
     * Removes all three cooldown entries for a departing player, so a returning player's first
     * request is accepted at once.
     */
    public static void disconnect(UUID id) { LAST_ACTION.remove(id); LAST_SYNC.remove(id); LAST_TERRAIN.remove(id); }
    /**
     * Forgets every player's cooldown at once.
     */
    public static void reset() { LAST_ACTION.clear(); LAST_SYNC.clear(); LAST_TERRAIN.clear(); }
    public static void message(ServerPlayer player, String text) { player.displayClientMessage(Component.literal("[FenmeLor] " + text), false); }

    public static void handle(ServerPlayer player, String json) {
        try {
            // A malformed body or a missing "action" throws a RuntimeException, which the catch
            // below turns into a chat message.
            JsonObject request = FenmeLor.GSON.fromJson(json, JsonObject.class);
            String action = request.get("action").getAsString();
            long tick = player.getServer().getTickCount();
            // Sync, terrain and everything else have separate buckets, so a terrain burst does not
            // hold back claims; unknown actions share the general bucket.
            Map<UUID, Long> limiter = action.equals("sync") ? LAST_SYNC : action.equals("terrain") ? LAST_TERRAIN : LAST_ACTION;
            int limit = action.equals("sync") ? 40 : action.equals("terrain") ? 10 : 2;
            // Entries that are absent default to -1000, so a first request always passes. Example:
            // a terrain request at tick 100 followed by one at tick 105 gives 5 < 10, and the
            // second is silently dropped, while a request at tick 110 is accepted. The tick is
            // stored before dispatch, so a request that later fails still uses up the cooldown.
            if (tick - limiter.getOrDefault(player.getUUID(), -1000L) < limit) return;
            limiter.put(player.getUUID(), tick);
            switch (action) {
                case "sync" -> sync(player);
                case "claim", "unclaim", "load", "unload", "permissions" -> claims(player, request, action);
                case "share" -> share(player, request);
                case "teleport" -> teleport(player, request);
                case "terrain" -> terrain(player, request);
                // Forwards the raw dimension and coordinates to Integrations.travel without
                // checking them here.
                case "waystone" -> Integrations.travel(player, request.get("dimension").getAsString(), request.get("x").getAsInt(), request.get("z").getAsInt());
                case "deleteShared" -> deleteShared(player, request);
                // This only runs when the fenmelor.selftest system property is true.
                case "smokeSetup" -> { if (Boolean.getBoolean("fenmelor.selftest")) ServerSelfTest.prepareWaystones(player); }
                default -> message(player, "Unknown action.");
            }
        } catch (RuntimeException exception) {
            // Any runtime failure, such as a missing field or a wrong type, reaches the player as
            // one generic message; the details go to the debug log.
            message(player, "Invalid map request.");
            FenmeLor.LOG.debug("Rejected map request from {}", player.getUUID(), exception);
        }
    }

    /**
     * Sends one snapshot containing all claims of every team, only the requester's team waypoints
     * (an empty list if there are none), waystone and teammate markers, and the current server
     * settings.
     */
    public static void sync(ServerPlayer player) {
        RufusData data = RufusData.get(player.getServer());
        Integrations.Team team = Integrations.team(player);
        List<Model.Marker> markers = new ArrayList<>(Integrations.waystones(player));
        if (ServerSettings.TEAM_LOCATIONS.get()) for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) {
            // Teammates are listed only when they are online, not the requester, not spectating
            // and not invisible; their marker uses the shared team colour.
            if (other != player && !other.isSpectator() && !other.isInvisible() && Integrations.team(other).id().equals(team.id()))
                markers.add(new Model.Marker(other.getGameProfile().getName(), other.level().dimension().location().toString(), other.getX(), other.getY(), other.getZ(), team.color(), "team"));
        }
        Map<String, Object> message = new HashMap<>();
        message.put("type", "sync"); message.put("world", data.worldId); message.put("team", team.id()); message.put("claims", data.claims);
        message.put("waypoints", data.waypoints.getOrDefault(team.id(), List.of())); message.put("markers", markers);
        message.put("caves", ServerSettings.CAVES.get()); message.put("entities", ServerSettings.ENTITIES.get());
        message.put("terrain", ServerSettings.SHARE_TERRAIN.get()); message.put("claimLimit", ServerSettings.CLAIM_LIMIT.get()); message.put("loadLimit", ServerSettings.LOAD_LIMIT.get());
        message.put("teleport", ServerSettings.OP_TELEPORT.get() && player.hasPermissions(2)); Network.send(player, message);
    }

    /**
     * x and z are chunk coordinates. Without x2 or z2 the area collapses to the single chunk (x,
     * z). Edits always apply to the player's current dimension, and a request naming another
     * dimension is ignored.
     */
    public static void claims(ServerPlayer player, JsonObject request, String action) {
        RufusData data = RufusData.get(player.getServer()); String dimension = player.level().dimension().location().toString();
        if (request.has("dimension") && !dimension.equals(request.get("dimension").getAsString())) return;
        int x1 = request.get("x").getAsInt(), z1 = request.get("z").getAsInt();
        int x2 = request.has("x2") ? request.get("x2").getAsInt() : x1, z2 = request.has("z2") ? request.get("z2").getAsInt() : z1;
        // Areas that Model.validArea rejects change nothing.
        if (!Model.validArea(x1, z1, x2, z2)) { message(player, "Select at most 64 chunks."); return; }
        Integrations.Team team = Integrations.team(player); ServerLevel level = player.serverLevel(); int changed = 0;
        // Using min and max makes corner order irrelevant: x1=3, x2=1, z1=z2=0 visits chunks 1, 2
        // and 3.
        for (int chunkX = Math.min(x1,x2); chunkX <= Math.max(x1,x2); chunkX++) for (int chunkZ = Math.min(z1,z2); chunkZ <= Math.max(z1,z2); chunkZ++) {
            // The chunk centre (chunk 2 gives block 40) is tested against the world border, and
            // chunks outside it are skipped.
            BlockPos center = new BlockPos(chunkX * 16 + 8, 64, chunkZ * 16 + 8); if (!level.getWorldBorder().isWithinBounds(center)) continue;
            Model.Claim existing = data.at(dimension, chunkX, chunkZ);
            if (action.equals("claim")) {
                // The team total is recounted for each chunk, so claims added earlier in the same
                // loop count too. With a limit of 10, a team that owns 9 and selects 4 chunks
                // gains only one claim.
                long total = data.claims.stream().filter(claim -> claim.owner().equals(team.id())).count();
                // Chunks claimed by anyone are skipped, and 2048 caps claims across all teams.
                if (existing != null || total >= ServerSettings.CLAIM_LIMIT.get() || data.claims.size() >= 2048) continue;
                data.claims.add(new Model.Claim(dimension, chunkX, chunkZ, team.id(), team.name(), team.color(), false, false, false));
                changed++;
            } else if (existing != null && (existing.owner().equals(team.id()) || player.hasPermissions(2))) {
                switch (action) { case "unclaim" -> { ticket(level, existing, false); data.claims.remove(existing); changed++; }
                    // Loaded chunks are counted against the claim's owner rather than the
                    // requester's team, so an operator loading another team's chunk uses up that
                    // team's allowance. Because claims are replaced rather than mutated, the new
                    // value goes into the old slot found by indexOf.
                    case "load" -> { long total = data.claims.stream().filter(claim -> claim.owner().equals(existing.owner()) && claim.loaded()).count(); if (total < ServerSettings.LOAD_LIMIT.get() && !existing.loaded()) { ticket(level, existing, true); data.claims.set(data.claims.indexOf(existing), existing.loading(true)); changed++; } }
                    case "unload" -> { ticket(level, existing, false); data.claims.set(data.claims.indexOf(existing), existing.loading(false)); changed++; }
                    // visitors and pvp are required; allies keeps its old value when absent.
                    case "permissions" -> { data.claims.set(data.claims.indexOf(existing), existing.permissions(request.get("visitors").getAsBoolean(), request.get("pvp").getAsBoolean()).allied(request.has("allies") ? request.get("allies").getAsBoolean() : existing.allies())); changed++; }
                }
            }
        }
        // The summary is sent even when nothing changed, but the data is marked dirty only when
        // something did.
        if (changed > 0) data.setDirty(); message(player, changed + " chunk(s) updated. Limits: " + ServerSettings.CLAIM_LIMIT.get() + " claimed, " + ServerSettings.LOAD_LIMIT.get() + " loaded per team.");
        // Every online player is resynced because the snapshot carries all teams' claims.
        for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) sync(other);
    }

    /**
     * The team id is turned into a name-based UUID from its UTF-8 bytes, so adding and removing a
     * ticket for the same team always use the same owner UUID.
     */
    public static void ticket(ServerLevel level, Model.Claim claim, boolean add) { UUID owner = UUID.nameUUIDFromBytes(claim.owner().getBytes(StandardCharsets.UTF_8)); FenmeLor.TICKETS.forceChunk(level, owner, claim.x(), claim.z(), add, true); }
    private static void share(ServerPlayer player, JsonObject request) {
        Model.Waypoint waypoint = FenmeLor.GSON.fromJson(request.get("waypoint"), Model.Waypoint.class);
        // Invalid waypoints are dropped without a message. The long cast before Math.abs matters
        // because Math.abs(Integer.MIN_VALUE) stays negative as an int and would pass the bound.
        if (waypoint.name() == null || waypoint.name().length() > 64 || waypoint.dimension() == null || waypoint.dimension().length() > 128 || Math.abs((long) waypoint.x()) > 30000000 || Math.abs((long) waypoint.z()) > 30000000 || waypoint.y() < -4096 || waypoint.y() > 4096) return;
        // Rebuilds the waypoint from the checked fields with the "Team" label instead of
        // forwarding the client's object.
        Model.Waypoint safe = Model.Waypoint.create(waypoint.name(), waypoint.dimension(), waypoint.x(), waypoint.y(), waypoint.z(), waypoint.color(), "Team");
        if (request.has("target") && !request.get("target").getAsString().isBlank()) {
            // A named target gets the waypoint directly and nothing is stored. If that name is not
            // online, nothing happens and no message is sent.
            ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(request.get("target").getAsString()); if (target != null) { Network.send(target, Map.of("type", "waypoint", "waypoint", safe)); message(player, "Waypoint sent."); }
        } else { RufusData data = RufusData.get(player.getServer()); String owner = Integrations.team(player).id(); var points = data.waypoints.computeIfAbsent(owner, ignored -> new ArrayList<>());
            // Each team keeps at most 128 shared waypoints, and only that team's online members
            // are resynced.
            if (points.size() >= 128) { message(player, "Team waypoint limit reached."); return; } points.add(safe); data.setDirty(); for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) if (Integrations.team(other).id().equals(owner)) sync(other); }
    }

    private static void deleteShared(ServerPlayer player, JsonObject request) {
        RufusData data = RufusData.get(player.getServer()); String owner = Integrations.team(player).id(); List<Model.Waypoint> points = data.waypoints.get(owner);
        // Only the requester's own team list is searched by id, and players are resynced only when
        // something was actually removed.
        if (points != null && points.removeIf(point -> point.id().equals(request.get("id").getAsString()))) { data.setDirty(); for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) if (Integrations.team(other).id().equals(owner)) sync(other); }
    }

    private static void teleport(ServerPlayer player, JsonObject request) {
        // Uses the same two conditions as the teleport flag in sync, so a client cannot teleport
        // unless that flag was true.
        if (!ServerSettings.OP_TELEPORT.get() || !player.hasPermissions(2)) return;
        // An invalid resource location throws, and handle reports the request as invalid.
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(request.get("dimension").getAsString()));
        ServerLevel level = player.getServer().getLevel(dimension); int blockX = request.get("x").getAsInt(), blockZ = request.get("z").getAsInt();
        // Unknown dimensions, coordinates beyond 30,000,000 and points outside the border at y 64
        // are ignored.
        if (level == null || Math.abs((long) blockX) >= 30000000 || Math.abs((long) blockZ) >= 30000000 || !level.getWorldBorder().isWithinBounds(new BlockPos(blockX, 64, blockZ))) return;
        int blockY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        // Lands on the block centre, one block above the heightmap value, and keeps the player's
        // current rotation.
        player.teleportTo(level, blockX + 0.5, blockY + 1, blockZ + 0.5, player.getYRot(), player.getXRot());
    }

    private static void terrain(ServerPlayer player, JsonObject request) {
        if (!ServerSettings.SHARE_TERRAIN.get()) return;
        int chunkX = request.get("x").getAsInt(), chunkZ = request.get("z").getAsInt();
        // Only chunks within 2 of the player's own chunk on each axis, a 5 by 5 area, are
        // accepted; long subtraction avoids int overflow.
        if (Math.abs((long) chunkX - player.chunkPosition().x) > 2 || Math.abs((long) chunkZ - player.chunkPosition().z) > 2) return;
        // A layer of Integer.MIN_VALUE skips the cave checks; any other layer needs caves enabled
        // and must be within 8 blocks of the player's Y.
        int layer = request.get("layer").getAsInt(); if (layer != Integer.MIN_VALUE && (!ServerSettings.CAVES.get() || Math.abs((long) layer - player.getBlockY()) > 8)) return;
        // Exactly 256 entries are required, matching the 16 by 16 columns of a chunk.
        int[] colors = FenmeLor.GSON.fromJson(request.get("colors"), int[].class); if (colors.length != 256) return;
        int[] heights = FenmeLor.GSON.fromJson(request.get("heights"), int[].class);
        if (heights.length != 256 || Arrays.stream(heights).anyMatch(height -> height < -4096 || height > 4096)) return;
        String team = Integrations.team(player).id();
        // The dimension comes from the sender's current level, not from the request.
        Map<String, Object> update = Map.of("type", "terrain", "dimension", player.level().dimension().location().toString(), "x", chunkX, "z", chunkZ, "layer", layer, "colors", colors, "heights", heights);
        // The update is relayed only to online teammates, never echoed back to the sender, and
        // never stored.
        for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) if (other != player && Integrations.team(other).id().equals(team)) Network.send(other, update);
    }

    private ServerActions() {}
}
