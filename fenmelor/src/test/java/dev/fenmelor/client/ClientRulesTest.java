/*
 * Tests, inside a running game, the client-side rules under the map jobs: cave-slice choice,
 * settings loading, handling of server messages and waypoint form checks. Each test changes shared
 * static state in ClientState (settings, team, waypoints, markers) and puts it back in a finally
 * block or by resyncing, so later tests see the starting state. The AfterEach hook closes any
 * screen and returns the player to the origin.
 */
package dev.fenmelor.client;

import static dev.fenmelor.client.CaveLayerRules.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.fenmelor.FenmeLor;
import dev.fenmelor.Model;
import dev.fenmelor.Play;
import dev.fenmelor.RufusData;
import dev.fenmelor.ServerActions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the client jobs rest on; Dev stands around chunk (-120, 120). */
class ClientRulesTest {
    /**
     * Sentinel layer values: SURFACE means the top-down view and AUTO means pick the cave slice
     * from the player's Y.
     */
    static final int SURFACE = Integer.MIN_VALUE, AUTO = Integer.MAX_VALUE;
    static final String DIM = "minecraft:overworld";

    /**
     * Closing the screen first means a form left open by a failed assertion cannot catch the next
     * test's key presses.
     */
    @AfterEach void home() { Play.GAME.mc.setScreen(null); Play.run("tp 0 64 0"); }

    // CaveLayerRules: the server's consent, the slice chosen, and three solid blocks in a row as a roof.
    @Test void caveLayerRules() {
        assertTrue(allowed(false, false, false));
        assertFalse(allowed(true, false, false));
        assertTrue(allowed(true, false, true));
        assertTrue(allowed(true, true, false));
        // With the first flag false, select gives SURFACE even though a fixed layer of 32 was
        // passed.
        assertEquals(SURFACE, select(false, 32, 2, true, false, 40));
        assertEquals(32, select(true, 32, 0, false, false, 70));
        // In AUTO mode the expected slices match flooring Y to a multiple of 16: -1 gives -16 and
        // 47 gives 32.
        assertEquals(-16, select(true, AUTO, 2, false, true, -1));
        assertEquals(32, select(true, AUTO, 1, true, false, 47));
        assertEquals(SURFACE, select(true, AUTO, 1, true, true, 35));
        assertEquals(SURFACE, select(true, AUTO, 1, false, false, 35));
        assertEquals(SURFACE, select(true, AUTO, 0, true, false, 35));
        // Solid blocks at 4, 5 and 6 form an unbroken run of three, so there is a roof.
        assertTrue(hasRoof(0, 10, y -> y >= 4 && y <= 6));
        assertFalse(hasRoof(0, 10, y -> y == 4 || y == 6 || y == 7));
        // With 7 as the top bound only 5 and 6 count, but 8 lets 5, 6 and 7 count; the top bound
        // is therefore exclusive.
        assertFalse(hasRoof(0, 7, y -> y >= 5));
        assertTrue(hasRoof(0, 8, y -> y >= 5));
    }

    // A hand-edited client settings file is brought into range on load (the settings screen then opens), a broken one gives the defaults, and save round-trips.
    @Test void settingsLoadClamps() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("fenmelor-client.json");
        ClientSettings mine = ClientState.settings;
        // The player's own settings are kept and saved again in finally, because this test
        // overwrites the real config file.
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\"size\": 500, \"corner\": -1, \"opacity\": 5, \"zoom\": 0, \"terrainView\": 4, \"grid\": true}");
            ClientSettings s = ClientSettings.load();
            // Size 500 is capped at 240, corner -1 wraps to 3, opacity 5 rises to 20, zoom 0 rises
            // to 1, terrainView 4 wraps to 1, and the missing mobCap takes its default of 24.
            assertEquals(List.of(240, 3, 20, 1, 1, 24), List.of(s.size, s.corner, s.opacity, s.zoom, s.terrainView, s.mobCap));
            assertTrue(s.grid);
            Files.writeString(file, "{\"size\": 10, \"corner\": 6, \"opacity\": 101, \"zoom\": 9, \"terrainView\": -1, \"caveMode\": 3}");
            s = ClientSettings.load();
            // Here the lower size bound (10 to 80) and the upper bounds (101 to 100, 9 to 8) are
            // checked, along with wrapping: corner 6 gives 2 and terrainView -1 gives 2.
            assertEquals(List.of(80, 2, 100, 8, 2), List.of(s.size, s.corner, s.opacity, s.zoom, s.terrainView));
            ClientState.settings = s;
            // caveMode 3 is loaded unchanged, so the screen has to cope with any index it meets.
            assertDoesNotThrow(() -> Play.GAME.mc.setScreen(new SettingsScreen(null)), "the screen names the cave mode by its index");
            Files.writeString(file, "{ broken");
            // Unparseable JSON falls back to defaults, which include a size of 144.
            assertEquals(144, ClientSettings.load().size);
            s.mobCap = 8;
            s.save();
            assertEquals(8, ClientSettings.load().mobCap);
        } finally {
            ClientState.settings = mine;
            mine.save();
        }
    }

    static void terrain(int x, int layer, int[] colors, int[] heights) {
        // Every shared tile sits at chunk z 138, so only x and the layer differ between calls.
        ClientState.receive(FenmeLor.GSON.toJson(java.util.Map.of("type", "terrain", "dimension", DIM, "layer", layer, "x", x, "z", 138, "colors", colors, "heights", heights)));
    }

    // The network handler: ClientState.receive applies a sync, a shared waypoint and shared terrain, and drops bad messages.
    @Test void receiveMessages() throws Exception {
        Path root = ClientState.MAP.root();
        try {
            ClientState.receive("{\"type\":\"sync\",\"world\":\"" + RufusData.get(Play.GAME.server).worldId + "\",\"team\":\"crt\",\"caves\":false,\"entities\":false,\"terrain\":true,\"teleport\":true,\"claimLimit\":3,\"loadLimit\":1,\"claims\":[],\"waypoints\":[],"
                    + "\"markers\":[{\"name\":\"crm\",\"dimension\":\"" + DIM + "\",\"x\":1,\"y\":2,\"z\":3,\"color\":0,\"kind\":\"waystone\"}]}");
            assertEquals(List.of("crt", false, false, 3, "crm"), List.of(ClientState.team, ClientState.caves, ClientState.entities, ClientState.claimLimit, ClientState.markers.getFirst().name()));
            // A sync from the same world id keeps the open map folder.
            assertEquals(root, ClientState.MAP.root());
            // Each of these lacks a valid shape, type or world, so the team set above must stay
            // unchanged.
            for (String bad : List.of("{", "", "[]", "{\"type\":\"zzz\"}", "{\"type\":\"sync\",\"team\":\"bad\"}")) ClientState.receive(bad);
            assertEquals("crt", ClientState.team);
            ClientState.receive("{\"type\":\"waypoint\",\"waypoint\":" + FenmeLor.GSON.toJson(Model.Waypoint.create("crw", DIM, 1, 2, 3, -1, "Team")) + "}");
            assertEquals("[FenmeLor] Received a shared waypoint.", Play.last(Play.GAME.mc.player));
            assertTrue(Files.readString(root.resolve("waypoints.json")).contains("crw"));
            ClientState.settings.shareTerrain = true;
            int[] colors = new int[256], heights = new int[256];
            Arrays.fill(colors, 0x123456);
            Arrays.fill(heights, 70);
            terrain(-138, SURFACE, colors, heights);
            // A colour array of 257 entries instead of 256 is rejected, so that chunk samples as
            // 0.
            terrain(-137, SURFACE, Arrays.copyOf(colors, 257), heights);
            // A tile for cave layer 64 is not stored, even with terrain sharing on.
            terrain(-136, 64, colors, heights);
            // The stored RGB comes back with full alpha, 0xFF added.
            assertEquals(0xFF123456, ClientState.MAP.sample(DIM, SURFACE, -138 * 16, 138 * 16));
            assertEquals(70, ClientState.MAP.heights(new MapStore.Key(DIM, SURFACE, -138, 138))[0]);
            assertEquals(0, ClientState.MAP.sample(DIM, SURFACE, -137 * 16, 138 * 16));
            assertEquals(0, ClientState.MAP.sample(DIM, 64, -136 * 16, 138 * 16));
        } finally {
            ClientState.settings.shareTerrain = false;
            ClientState.waypoints.removeIf(w -> w.name().equals("crw"));
            ClientState.saveWaypoints();
            // A fresh sync from the server replaces the test team, which the final assertion
            // checks.
            ServerActions.sync(Play.player("Dev"));
            Play.run("tick");
        }
        assertNotEquals("crt", ClientState.team);
    }

    // The waypoint editor refuses an empty name, coordinates out of range and a bad colour, keeping the form open; the edges pass.
    @Test void waypointValidation() throws Exception {
        Play.run("tp -1912 64 1928");
        // Reflection is used to read the screen's private error text after each refused save.
        var error = WaypointScreen.class.getDeclaredField("error");
        error.setAccessible(true);
        int before = ClientState.waypoints.size();
        for (String form : List.of(" ,0,0,0,75D38A", "n,30000001,0,0,75D38A", "n,0,4097,0,75D38A", "n,0,-4097,0,75D38A", "n,0,0,-30000001,75D38A", "n,x,0,0,75D38A", "n,0,0,0,GGGGGG", "n,0,0,0,", "  crv ,-30000000,-4096,30000000,ffffff")) {
            Play.run("key waypoint");
            // The limit of -1 keeps trailing empty fields, so "n,0,0,0," still gives five values
            // and an empty colour.
            String[] values = form.split(",", -1);
            for (int i = 0; i < 5; i++) ClientJobsTest.box(i).setValue(values[i]);
            ClientJobsTest.click("Save");
            // A refused form stays open with its error set; the valid form closes the screen
            // instead.
            if (!form.contains("crv")) assertEquals("Enter a name, valid coordinates and a six-digit hex color.", error.get(Play.GAME.mc.screen), form);
        }
        assertNull(Play.GAME.mc.screen);
        assertEquals(before + 1, ClientState.waypoints.size());
        Model.Waypoint edge = ClientState.waypoints.getLast();
        ClientState.waypoints.remove(edge);
        ClientState.saveWaypoints();
        // The name is trimmed and the colour ffffff is stored with full alpha as 0xFFFFFFFF.
        assertEquals(List.of("crv", -30000000, -4096, 30000000, 0xFFFFFFFF), List.of(edge.name(), edge.x(), edge.y(), edge.z(), edge.color()));
    }
}
