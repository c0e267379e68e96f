package dev.fenmelor.client;

import static dev.fenmelor.Play.GAME;
import static dev.fenmelor.Play.run;
import static org.junit.jupiter.api.Assertions.*;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MapStoreTest {
    static final String OW = "minecraft:overworld";
    static final int S = Integer.MIN_VALUE;

    static int at(int x, int z) { return ClientState.MAP.sample(OW, S, x, z); }
    static void until(java.util.function.BooleanSupplier done) { for (int i = 0; i < 300 && !done.getAsBoolean(); i++) run("tick"); }

    @AfterEach void back() { GAME.mc.options.renderDistance().set(8); run("tp 0 64 0"); }

    // Terrain mapping (and ClientTerrainMixin): chunks around the player mapped after teleporting (render distance 2),
    // remapped after server and client block changes.
    @Test void mapsAndRemaps() {
        int rev = ClientState.MAP.revision;
        GAME.mc.options.renderDistance().set(2);
        run("tp 1928 64 -1912");
        until(() -> ClientState.MAP.pendingCount() == 0);
        int grass = at(1960, -1880);
        assertTrue(ClientState.MAP.revision > rev && grass != 0);
        assertEquals(grass, at(1928, -1912));
        run("place 1961 63 -1880 red_concrete", "tick 2");
        int red = at(1961, -1880);
        assertTrue((red >> 16 & 255) > (red >> 8 & 255), Integer.toHexString(red));
        // A client change queues its chunk and the 8 around it (updateRadius 1).
        GAME.input("clientblock 1962 63 -1880 red_concrete", GAME.mc.serverPlayer);
        assertEquals(9, ClientState.MAP.pendingCount());
        run("tick 2");
        assertEquals(red, at(1962, -1880));
        run("break 1961 63 -1880");
    }

    // Tiles come back from disk when the same world is played again.
    @Test void tilesPersist() {
        run("tp 1700 64 -1700");
        until(() -> at(1700, -1700) != 0);
        int grass = at(1700, -1700);
        run("restart");
        until(() -> ClientState.MAP.root() != null);
        assertEquals(grass, at(1700, -1700));
    }

    // A terrain tile shared by a team mate is stored.
    @Test void storesSharedTile() {
        boolean share = ClientState.settings.shareTerrain;
        ClientState.settings.shareTerrain = true;
        ClientState.receive("{\"type\":\"terrain\",\"dimension\":\"minecraft:overworld\",\"layer\":" + S + ",\"x\":135,\"z\":-135,\"colors\":[" + "1193046,".repeat(255) + "1193046]}");
        ClientState.settings.shareTerrain = share;
        assertEquals(0xFF123456, at(135 * 16 + 3, -135 * 16 + 4));
    }

    // Rule: the surface is the topmost block; a cave slice shows the floor under air, none in solid ground.
    @Test void surfaceVersusCaveFloor() {
        run("tp 1800 64 -1800", "place 1801 79 -1801 red_concrete", "place 1801 70 -1801 stone");
        MapStore store = new MapStore();
        var level = GAME.mc.level;
        int i = 7 * 16 + 9;
        int[] surface = store.heights(store.scan(level, 112, -113, S));
        int[] cave = store.heights(store.scan(level, 112, -113, 64));
        assertEquals(79, surface[i]);
        assertEquals(70, cave[i]);
        assertEquals(63, cave[0]);
        assertEquals(0, store.tile(store.scan(level, 112, -113, 32))[0]);
        run("break 1801 79 -1801", "break 1801 70 -1801");
    }

    // Rule: the folder name keeps letters, digits, '_' and '-' only.
    @Test void safeFolder() {
        MapStore store = new MapStore();
        store.open("127.0.0.1:w/..");
        assertEquals(FMLPaths.GAMEDIR.get().resolve("fenmelor").resolve("127_0_0_1_w___"), store.root());
        store.close();
        assertNull(store.root());
    }

    // Rule: an unloaded chunk scans to null and is dropped from the queue.
    @Test void unloadedChunk() {
        MapStore store = new MapStore();
        assertNull(store.scan(GAME.mc.level, 9000, 9000, S));
        store.enqueue(GAME.mc.level, 9000, 9000);
        assertNull(store.scanPending(GAME.mc.level));
        assertEquals(0, store.pendingCount());
    }

    // Rule: relief shading, and the three terrain views shade differently.
    @Test void shadingByView() {
        MapStore store = new MapStore();
        MapStore.Key key = new MapStore.Key(OW, S, 0, 0);
        int[] colors = new int[256], heights = new int[256];
        java.util.Arrays.fill(colors, 0x808080);
        java.util.Arrays.fill(heights, 64);
        heights[5 * 16 + 5] = 66;
        store.put(key, colors);
        store.putHeights(key, heights);
        int view = ClientState.settings.terrainView;
        int[] c = new int[3];
        for (int v = 0; v < 3; v++) { ClientState.settings.terrainView = v; c[v] = store.sampler(OW, S).color(10.5, 10.5, false); }
        ClientState.settings.terrainView = 0;
        var s = store.sampler(OW, S);
        ClientState.settings.terrainView = view;
        assertEquals(0xFFA3A3A3, s.color(5.5, 5.5, false));
        assertEquals(0xFF6E6E6E, s.color(6.5, 5.5, false));
        assertEquals(0xFF808080, s.color(0.5, 0.5, false));
        assertEquals(0, s.color(-0.5, 0.5, false));
        assertEquals(0xFF808080, c[0]);
        assertEquals(0xFF707070, c[1]);
        assertEquals(0xFF2C3346, c[2]);
    }
}
