/*
 * Plays the server-side features on the shared game, each test with its own SJ-named players
 * placed by block coordinates in their own chunks, so the tests can run in any order. Actions go
 * in through ServerActions.handle, followed by ticks, as a client's payload would. Results are
 * read from RufusData, from the block states of the overworld, from the JSON payloads each player
 * received, or from the Refused/Allowed lines the host prints to System.out. Settings changed by a
 * test are put back in a finally block. Restarts replace the level and reload the config, so these
 * checks fetch the data and level again after each restart.
 */
package dev.fenmelor;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.fenmelor.client.ClientState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/** The server's features, but for FTB Teams and Waystones (IntegrationsTest), played on chunks x 100..140, z 100..130. */
class ServerJobsTest {
    /**
     * WP is the waypoint JSON sent in the share actions.
     */
    static final String OW = "minecraft:overworld", WP = "{\"name\":\"SJw\",\"dimension\":\"minecraft:overworld\",\"x\":1,\"y\":64,\"z\":2,\"color\":-1}";
    /**
     * Set once owner() has created SJparty, so later tests reuse the party instead of creating it
     * again.
     */
    static boolean party;

    /** Player SJ+name standing on block (x, 64, z). */
    static ServerPlayer at(String name, int x, int z) {
        ServerPlayer player = Play.player("SJ" + name);
        Play.as(player, "tp " + x + " 64 " + z);
        return player;
    }

    /** Owner SJo of the party SJparty, with its member SJm. */
    static ServerPlayer owner() {
        ServerPlayer owner = Play.player("SJo");
        Play.player("SJm");
        // Dev runs the commands for both players through its "as" lines.
        if (!party) Play.run("as SJo /ftbteams party create SJparty", "as SJm /ftbteams party join SJparty");
        party = true;
        return owner;
    }

    /** An action as the network delivers it, then the ticks the limiter asks for. */
    static void act(ServerPlayer player, String json, int ticks) {
        // No ticks run between handle and this loop, so a caller passing 0 ticks can send two
        // actions back to back.
        ServerActions.handle(player, json);
        for (int i = 0; i < ticks; i++) Play.GAME.tick();
    }

    static void act(ServerPlayer player, String json) { act(player, json, 2); }

    static RufusData data() { return RufusData.get(Play.GAME.server); }

    /**
     * Returns null for an unclaimed chunk, which the tests assert after unclaiming.
     */
    static Model.Claim claim(int x, int z) { return data().at(OW, x, z); }

    static ServerLevel level() { return Play.GAME.server.overworld(); }

    static boolean air(int x, int y, int z) { return level().getBlockState(new BlockPos(x, y, z)).isAir(); }

    /** What the host prints while the lines run. */
    static String out(ServerPlayer player, String... lines) {
        PrintStream old = System.out;
        var bytes = new ByteArrayOutputStream();
        // Output is redirected only while the lines run, and the old stream is restored in finally
        // even if a line throws.
        System.setOut(new PrintStream(bytes, true));
        try { Play.as(player, lines); } finally { System.setOut(old); }
        return bytes.toString();
    }

    /**
     * The limit -1 keeps trailing empty pieces, so occurrences equal pieces minus one. For
     * example, "Refused: a Refused:" split on "Refused:" gives "", " a ", "" and a count of 2. The
     * word is used as a regex.
     */
    static int count(String text, String word) { return text.split(word, -1).length - 1; }

    static List<JsonObject> got(ServerPlayer player, String type) {
        // Each payload the player received is cast to Network.State, and its JSON is kept only
        // when "type" matches.
        return player.connection.received.stream().map(payload -> JsonParser.parseString(((Network.State) payload).json()).getAsJsonObject()).filter(json -> json.get("type").getAsString().equals(type)).toList();
    }

    // The mod loads: server config written, payload channel and handlers registered.
    @Test void modLoads() throws Exception {
        assertTrue(Files.readString(Play.GAME.gameDir.resolve("serverconfig/fenmelor-server.toml")).contains("loadedChunksPerTeam = "));
        Play.run("tick 2");
        // The unknown action travels from the client side, and the server's reply lands in the
        // client player's messages.
        ClientState.send(Map.of("action", "SJnone"));
        assertEquals("[FenmeLor] Unknown action.", Play.last(Play.GAME.mc.player));
    }

    // Help and claim/load/unload/unclaim by command, owned by the fallback team player:<uuid>.
    @Test void commands() {
        // Without ftbteams in the mod list, claims fall back to the team player:<uuid>. The entry
        // is restored in finally.
        ModList.get().mods.remove("ftbteams");
        try {
            // Block 1608 lies in chunk 100 on both axes, since 1608 / 16 floors to 100.
            ServerPlayer player = at("c", 1608, 1608);
            Play.as(player, "/fenmelor");
            assertTrue(Play.last(player).contains("/fenmelor claim|unclaim|load|unload"));
            Play.as(player, "/fenmelor claim", "/fenmelor load");
            assertEquals("player:" + player.getUUID(), claim(100, 100).owner());
            // The level's forced map is keyed by Model.chunkKey, so loading adds a ticket and
            // unloading removes it.
            assertTrue(claim(100, 100).loaded() && level().forced.containsKey(Model.chunkKey(100, 100)));
            Play.as(player, "/fenmelor unload");
            assertFalse(claim(100, 100).loaded() || level().forced.containsKey(Model.chunkKey(100, 100)));
            Play.as(player, "/fenmelor unclaim");
            assertNull(claim(100, 100));
        } finally { ModList.get().mods.add("ftbteams"); }
    }

    // Admin clear needs permission level 2.
    @Test void adminClear() {
        ServerPlayer player = at("d", 1624, 1608);
        Play.as(player, "/fenmelor claim", "/fenmelor admin clear 101 100");
        // A player without permission level 2 cannot parse the admin command at all, and the claim
        // survives; the same line run as Dev clears it.
        assertTrue(Play.last(player).startsWith("Unknown or incomplete command"));
        assertNotNull(claim(101, 100));
        Play.run("/fenmelor admin clear 101 100");
        assertNull(claim(101, 100));
    }

    // Map actions: areas, limits, permissions, rate limit, bad requests.
    @Test void mapActions() {
        ServerPlayer player = at("ar", 1640, 1608);
        // Chunks 102..103 by 100..101 make 4 chunks.
        act(player, "{\"action\":\"claim\",\"x\":102,\"z\":100,\"x2\":103,\"z2\":101}");
        assertTrue(Play.last(player).startsWith("[FenmeLor] 4 chunk(s) updated."));
        // Chunks 104..112 by 102..110 make 9 by 9, which is 81 chunks, over the limit of 64.
        act(player, "{\"action\":\"claim\",\"x\":104,\"z\":102,\"x2\":112,\"z2\":110}");
        assertEquals("[FenmeLor] Select at most 64 chunks.", Play.last(player));
        ServerActions.handle(player, "{\"action\":\"claim\",\"x\":102,\"z\":102}");
        // The two actions arrive with no tick between them: the first is applied, and the second
        // is not.
        act(player, "{\"action\":\"claim\",\"x\":103,\"z\":102}");
        assertNotNull(claim(102, 102));
        assertNull(claim(103, 102));
        ServerSettings.CLAIM_LIMIT.set(6);
        ServerSettings.LOAD_LIMIT.set(1);
        try {
            // With 5 chunks already claimed and a limit of 6, only one of these 2 chunks can be
            // added. The load over the first 4 chunks stops at the load limit of 1. Both counts
            // are checked below.
            act(player, "{\"action\":\"claim\",\"x\":102,\"z\":103,\"x2\":103,\"z2\":103}");
            act(player, "{\"action\":\"load\",\"x\":102,\"z\":100,\"x2\":103,\"z2\":101}");
        } finally { ServerSettings.CLAIM_LIMIT.set(256); ServerSettings.LOAD_LIMIT.set(16); }
        String team = claim(102, 100).owner();
        assertEquals(6, data().claims.stream().filter(claim -> claim.owner().equals(team)).count());
        assertEquals(1, data().claims.stream().filter(claim -> claim.owner().equals(team) && claim.loaded()).count());
        act(player, "{\"action\":\"permissions\",\"x\":102,\"z\":100,\"visitors\":true,\"pvp\":true,\"allies\":true}");
        assertTrue(claim(102, 100).visitors() && claim(102, 100).pvp() && claim(102, 100).allies());
        act(player, "{\"action\":\"SJfly\"}");
        assertEquals("[FenmeLor] Unknown action.", Play.last(player));
        // A claim without x is rejected as an invalid map request.
        act(player, "{\"action\":\"claim\",\"z\":1}");
        assertEquals("[FenmeLor] Invalid map request.", Play.last(player));
    }

    // Sync on request (once per 40 ticks) and every 100 ticks.
    @Test void sync() {
        ServerPlayer owner = owner(), mate = Play.player("SJm");
        // The owner claims chunk (105, 100), and 40 ticks pass.
        Play.as(owner, "tp 1688 64 1608", "/fenmelor claim", "tick 40");
        while (Play.GAME.server.getTickCount() % 100 > 80) Play.GAME.tick();
        mate.connection.received.clear();
        act(mate, "{\"action\":\"sync\"}", 3);
        // A second request with no ticks in between must not produce another sync, so exactly one
        // is counted.
        act(mate, "{\"action\":\"sync\"}", 0);
        assertEquals(1, got(mate, "sync").size());
        JsonObject sync = got(mate, "sync").getFirst();
        assertEquals(data().worldId, sync.get("world").getAsString());
        assertEquals(claim(105, 100).owner(), sync.get("team").getAsString());
        assertTrue(sync.get("claims").toString().contains("\"x\":105,\"z\":100"));
        assertTrue(sync.get("markers").toString().contains("\"name\":\"SJo\""));
        assertEquals(256, sync.get("claimLimit").getAsInt());
        // One periodic sync within 100 ticks brings the count to 2.
        Play.run("tick 100");
        assertEquals(2, got(mate, "sync").size());
    }

    // Claim protection for the visitor, the owner and with the visitors flag.
    @Test void protection() {
        ServerPlayer owner = owner(), visitor = at("v", 1768, 1768);
        // Standing at 1768 puts the claim at chunk (110, 110), which spans blocks 1760..1775 on
        // both axes.
        Play.as(owner, "tp 1768 64 1768", "/fenmelor claim", "summon pig 1770 64 1770", "look 0 90");
        Play.as(visitor, "look 0 90");
        // Each of the nine lines must print exactly one Refused line for the visitor.
        String[] lines = {"break 1765 63 1765", "place 1765 64 1765", "place 1759 64 1766 stone east", "use 1766 63 1766", "useitem", "attack pig", "interact pig", "trample 1767 63 1767", "grief 1764 63 1764"};
        String refused = out(visitor, lines);
        assertEquals(9, count(refused, "Refused:"), refused);
        assertEquals(0, count(refused, "Allowed:"), refused);
        // The placement clicks block 1759, outside the claim, but its east face puts the block at
        // 1760, inside the claim. Block 1759 stays air, and the broken block at 1765 63 1765 is
        // still there.
        assertTrue(air(1759, 64, 1766) && !air(1765, 63, 1765));
        // The owner repeats the first eight lines, and none of them is refused.
        String allowed = out(owner, List.of(lines).subList(0, 8).toArray(String[]::new));
        assertEquals(0, count(allowed, "Refused:"), allowed);
        assertFalse(air(1760, 64, 1766) || air(1765, 64, 1765));
        // An item used towards the sky beside the claim hits no block, so nothing in the claim refuses it.
        assertTrue(out(visitor, "tp 1768 64 1758", "look 0 0", "useitem").contains("Allowed: RightClickItem"));
        // Setting the visitors flag on the claim lets the same visitor break blocks there.
        act(owner, "{\"action\":\"permissions\",\"x\":110,\"z\":110,\"visitors\":true,\"pvp\":false}");
        assertTrue(out(visitor, "break 1766 62 1766").contains("Allowed: BreakEvent"));
    }

    // PvP off in claims both ways, on with the pvp flag.
    @Test void pvp() {
        // Block 1832 lies in chunk 114 and block 1816 in chunk 113, so only the first player is
        // inside the claim.
        ServerPlayer inside = at("pa", 1832, 1768), outside = at("pb", 1816, 1768);
        Play.as(inside, "/fenmelor claim");
        assertTrue(out(inside, "attack SJpb").contains("Refused: damage"));
        assertTrue(out(outside, "attack SJpa").contains("Refused: damage"));
        // With the pvp flag on chunk (114, 110), the same attack is allowed.
        act(inside, "{\"action\":\"permissions\",\"x\":114,\"z\":110,\"visitors\":false,\"pvp\":true}");
        assertTrue(out(inside, "attack SJpb").contains("Allowed: damage"));
    }

    // Explosions spare claims unless allowed.
    @Test void explosion() {
        ServerPlayer player = at("e", 1895, 1768);
        // The blast at 1887 is in chunk 117, just outside the claim's first block 1888. It clears
        // its own block but spares the claim.
        Play.as(player, "/fenmelor claim", "explode 1887 63 1768 2");
        assertTrue(air(1887, 63, 1768));
        assertFalse(air(1888, 63, 1768));
        ServerSettings.EXPLOSIONS.set(true);
        try { Play.as(player, "explode 1887 63 1768 2"); } finally { ServerSettings.EXPLOSIONS.set(false); }
        // With explosions allowed, the same blast also removes the block at 1888.
        assertTrue(air(1888, 63, 1768));
    }

    // A piston can't push across a claim border, nor destroy a poppy at the border by pushing, but it pushes within one.
    @Test void piston() {
        ServerPlayer player = at("pi", 1960, 1768);
        // The claim is chunk 122, blocks 1952..1967. The first piston would push block 1951 across
        // the border into 1952. The second pushes block 1955 to 1956, entirely inside the claim.
        Play.as(player, "/fenmelor claim", "place 1951 64 1768", "piston 1950 64 1768 east", "place 1955 64 1768", "piston 1954 64 1768 east");
        // The third piston would shift blocks 1965 and 1966 east onto the poppy at 1967, the
        // claim's last block before chunk 123.
        Play.as(player, "place 1965 64 1768", "place 1966 64 1768", "place 1967 64 1768 poppy", "piston 1964 64 1768 east");
        assertFalse(air(1965, 64, 1768) || air(1967, 64, 1768));
        assertFalse(air(1951, 64, 1768));
        // The block at 1951 stayed put and 1952 is still air, while the inner push moved 1955 on
        // to 1956.
        assertTrue(air(1952, 64, 1768) && air(1955, 64, 1768));
        assertFalse(air(1956, 64, 1768));
    }

    // Water can't flow into a claim from outside.
    @Test void fluids() {
        ServerPlayer player = at("f", 2024, 1768);
        Play.as(player, "/fenmelor claim");
        // The claim spans blocks 2016..2031: water flowing east from 2015 would enter it, while
        // flow from 2020 stays inside.
        assertTrue(out(player, "flow 2015 64 1768 east").contains("Refused: water flow"));
        assertTrue(out(player, "flow 2020 64 1768 east").contains("Allowed: water flow"));
    }

    // Tickets held while a member is online (always with offline loading), released on unload and stop.
    @Test void tickets() {
        // The player's block 2088, 1768 lies in chunk (130, 110).
        long key = Model.chunkKey(130, 110);
        ServerPlayer player = at("t", 2088, 1768);
        Play.as(player, "/fenmelor claim", "/fenmelor load");
        assertTrue(level().forced.containsKey(key));
        // Once the only member has left, 100 ticks are enough for the ticket to be released.
        Play.run("leave SJt", "tick 100");
        assertFalse(level().forced.containsKey(key));
        ServerSettings.OFFLINE_LOADING.set(true);
        try { Play.run("tick 100"); } finally { ServerSettings.OFFLINE_LOADING.set(false); }
        assertTrue(level().forced.containsKey(key));
        // at() rejoins SJt, because Play.player joins a player who is offline.
        Play.as(at("t", 2088, 1768), "/fenmelor unload");
        assertFalse(level().forced.containsKey(key));
        Play.as(Play.player("SJt"), "/fenmelor load");
        ServerLevel old = level();
        // The level is kept from before the restart, because stopping must release the tickets
        // held on it.
        restart();
        assertFalse(old.forced.containsKey(key));
    }

    // Team waypoints shared (at most 128), sent to a named player, deleted by a mate.
    @Test void waypoints() {
        ServerPlayer owner = owner(), mate = Play.player("SJm"), other = Play.player("SJx");
        mate.connection.received.clear();
        act(owner, "{\"action\":\"share\",\"waypoint\":" + WP + "}");
        // This is the live list held in RufusData, so changes to it below change the server state
        // directly.
        List<Model.Waypoint> points = data().waypoints.get(Integrations.team(owner).id());
        String id = points.getLast().id();
        assertTrue(got(mate, "sync").getLast().get("waypoints").toString().contains(id));
        // With a target, only SJx receives the point, as a "waypoint" payload.
        act(owner, "{\"action\":\"share\",\"target\":\"SJx\",\"waypoint\":" + WP + "}");
        assertEquals("SJw", got(other, "waypoint").getLast().getAsJsonObject("waypoint").get("name").getAsString());
        assertEquals("[FenmeLor] Waypoint sent.", Play.last(owner));
        act(mate, "{\"action\":\"deleteShared\",\"id\":\"" + id + "\"}");
        assertTrue(points.stream().noneMatch(point -> point.id().equals(id)));
        int size = points.size(); // filled up to the limit directly, then emptied again
        // Copies fill the list to 128 so the next share hits the limit. The sublist is cleared
        // afterwards to restore the original size.
        points.addAll(Collections.nCopies(128 - size, Model.Waypoint.create("SJf", OW, 0, 64, 0, -1, "Team")));
        act(owner, "{\"action\":\"share\",\"waypoint\":" + WP + "}");
        assertEquals("[FenmeLor] Team waypoint limit reached.", Play.last(owner));
        points.subList(size, 128).clear();
    }

    // Operator teleport needs the setting and permission level 2.
    @Test void teleport() {
        ServerPlayer op = at("op", 1650, 1650), plain = at("np", 1650, 1650);
        Play.run("op SJop");
        String json = "{\"action\":\"teleport\",\"dimension\":\"minecraft:overworld\",\"x\":1704,\"z\":1704}";
        act(op, json);
        // Without the setting, the operator stays on his block centre at 1650.5.
        assertEquals(1650.5, op.getX());
        ServerSettings.OP_TELEPORT.set(true);
        // With the setting, the operator reaches 1704.5, while the plain player, lacking
        // permission level 2, stays put.
        try { act(op, json); act(plain, json); } finally { ServerSettings.OP_TELEPORT.set(false); }
        assertEquals(1704.5, op.getZ());
        assertEquals(1650.5, plain.getX());
    }

    // Terrain goes to team mates only from within two chunks and with 256 entries.
    @Test void terrain() {
        ServerPlayer owner = owner(), mate = Play.player("SJm"), other = Play.player("SJx");
        // The owner stands in chunk (120, 120).
        Play.as(owner, "tp 1928 64 1928");
        mate.connection.received.clear();
        other.connection.received.clear();
        // heights carries 256 ints, one per column of a 16 by 16 chunk.
        String heights = ",\"layer\":" + Integer.MIN_VALUE + ",\"heights\":" + FenmeLor.GSON.toJson(new int[256]) + ",\"colors\":";
        act(owner, "{\"action\":\"terrain\",\"x\":122,\"z\":120" + heights + FenmeLor.GSON.toJson(new int[256]) + "}", 10);
        act(owner, "{\"action\":\"terrain\",\"x\":123,\"z\":120" + heights + FenmeLor.GSON.toJson(new int[256]) + "}", 10);
        // Chunk 122 is two away and accepted. Chunk 123 is three away and refused. The third
        // request has only 255 colours and is refused. Only the mate receives terrain; outsiders
        // and the sender get none.
        act(owner, "{\"action\":\"terrain\",\"x\":120,\"z\":120" + heights + FenmeLor.GSON.toJson(new int[255]) + "}", 10);
        assertEquals(1, got(mate, "terrain").size());
        assertEquals(122, got(mate, "terrain").getFirst().get("x").getAsInt());
        assertTrue(got(other, "terrain").isEmpty() && got(owner, "terrain").isEmpty());
    }

    // Claims, team waypoints and the world id survive a restart.
    @Test void persistence() {
        ServerPlayer player = at("k", 2152, 1768);
        Play.as(player, "/fenmelor claim");
        act(player, "{\"action\":\"share\",\"waypoint\":" + WP + "}");
        // The world id and team id are read before the restart and compared after it.
        String world = data().worldId, team = Integrations.team(player).id();
        restart();
        assertEquals(world, data().worldId);
        assertEquals(team, claim(134, 110).owner());
        assertEquals("SJw", data().waypoints.get(team).getLast().name());
    }

    // The server self test passes and leaves no claim; smokeSetup runs only in self-test mode.
    @Test void selfTest() {
        ServerSelfTest.run(Play.GAME.server);
        // Chunk (-2, -2) must be unclaimed again after the self test.
        assertNull(claim(-2, -2));
        ServerPlayer player = at("ws", 1700, 2000);
        act(player, "{\"action\":\"smokeSetup\"}");
        // Without the fenmelor.selftest property, smokeSetup builds nothing, and the block stays
        // air.
        assertTrue(air(1703, 64, 2000));
        System.setProperty("fenmelor.selftest", "true");
        try { ServerActions.handle(player, "{\"action\":\"smokeSetup\"}"); } finally { System.clearProperty("fenmelor.selftest"); }
        assertFalse(air(1703, 64, 2000) || air(1735, 64, 2000));
        // After setup in self-test mode, the latest sync lists two waystone markers.
        assertEquals(2, count(got(player, "sync").getLast().get("markers").toString(), "\"kind\":\"waystone\""));
    }

    // Settings are read from serverconfig/fenmelor-server.toml.
    @Test void settings() throws Exception {
        Path file = Play.GAME.gameDir.resolve("serverconfig/fenmelor-server.toml");
        String text = Files.readString(file);
        // Only the file is edited, and the restart is what makes the server read the new values.
        Files.writeString(file, text.replace("claimsPerTeam = 256", "claimsPerTeam = 1").replace("allowCaveMap = true", "allowCaveMap = false"));
        try {
            restart();
            ServerPlayer player = at("l", 2216, 1768);
            act(player, "{\"action\":\"claim\",\"x\":138,\"z\":110,\"x2\":138,\"z2\":111}");
            // 2 chunks are asked for, but the edited limit of 1 lets only one through.
            assertTrue(Play.last(player).startsWith("[FenmeLor] 1 chunk(s) updated. Limits: 1 claimed"));
            assertFalse(got(player, "sync").getLast().get("caves").getAsBoolean());
        } finally {
            // The file is restored, and the live values are set back because the restart had
            // loaded the edited ones.
            Files.writeString(file, text);
            ServerSettings.CLAIM_LIMIT.set(256);
            ServerSettings.CAVES.set(true);
        }
    }

    /** Restarts the server and puts Dev back where it stood, once its client has its map again (it asks for a sync every 20 ticks). */
    static void restart() {
        ServerPlayer dev = Play.GAME.mc.serverPlayer;
        // The target includes Dev's dimension, so Dev returns to the same level after the restart.
        String back = "tp " + dev.getBlockX() + " " + dev.getBlockY() + " " + dev.getBlockZ() + " " + dev.level().dimension().location();
        // 40 ticks give Dev's client time for two sync requests, at one every 20 ticks, before it
        // is moved back.
        Play.run("restart", "tick 40", back);
    }
}
