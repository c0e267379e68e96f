package dev.fenmelor.client;

import static dev.fenmelor.Play.GAME;
import static dev.fenmelor.Play.run;
import static org.junit.jupiter.api.Assertions.*;

import dev.fenmelor.Model;
import java.util.Collections;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldMapTest {
    static final int W = GAME.mc.guiWidth(), H = GAME.mc.guiHeight();
    static String last() { return dev.fenmelor.Play.last(GAME.mc.player); }
    static Model.Claim claim(int x, int z) { return ClientState.claims.stream().filter(c -> c.x() == x && c.z() == z).findAny().orElse(null); }
    /** The ARGB colour of a GUI pixel in the last frame. */
    static int px(int x, int y) { return MapRenderer.abgr(GAME.mc.getMainRenderTarget().image.getPixelRGBA(GAME.mc.guiScale() * x, GAME.mc.guiScale() * y)); }
    static int white(int x1, int y1, int x2, int y2) {
        int n = 0;
        for (int y = y1; y < y2; y++) for (int x = x1; x < x2; x++) if (px(x, y) == -1) n++;
        return n;
    }
    /** Clicks the map's button i: hand, claim, unclaim, load, unload, pin, gear, gem, grid, sun, layers, up, down, center, close. */
    static void button(int i) { run("click " + ((W - 270) / 2 + 8 + 18 * i) + " " + (H - 11)); }
    /** A map line at block positions, for the player at block 2100, -2100 and 1 px a block. */
    static void at(String line, int... xz) {
        for (int i = 0; i < xz.length; i += 2) line += " " + (xz[i] - 2100 + W / 2) + " " + (xz[i + 1] + 2100 + H / 2);
        run(line);
    }

    @AfterEach void back() { GAME.mc.setScreen(null); run("tp 0 64 0"); }

    // Key M opens and closes the map; the claim tool claims a dragged 2 x 2 and refuses 9 x 9.
    @Test void keyMapAndClaimDrag() {
        run("tp 2100 64 -2100", "key map");
        assertInstanceOf(WorldMapScreen.class, GAME.mc.screen);
        assertFalse(GAME.mc.isPaused());
        button(1);
        at("drag", 2098, -2110, 2120, -2090);
        assertTrue(last().startsWith("[FenmeLor] 4 chunk(s) updated"), last());
        assertNotNull(claim(132, -131));
        run("tick"); // the server takes a map action every 2 ticks at most
        at("drag", 2098, -2190, 2238, -2060);
        assertEquals("[FenmeLor] Select at most 64 chunks.", last());
        button(2);
        at("drag", 2098, -2110, 2120, -2090);
        assertTrue(last().startsWith("[FenmeLor] 4 chunk(s) updated"), last());
        assertNull(claim(131, -132));
        run("key map");
        assertNull(GAME.mc.screen);
    }

    // Each button of the map (and the AtlasButtons of the screens it opens) does what it names; the screens it opens return to it.
    @Test void buttons() {
        ClientSettings s = ClientState.settings;
        boolean grid = s.grid;
        int view = s.terrainView;
        run("tp 2100 64 -2100", "key map");
        var map = GAME.mc.screen;
        button(1);
        at("click", 2098, -2130);
        assertNotNull(claim(131, -134));
        button(3);
        at("click", 2098, -2130);
        assertTrue(claim(131, -134).loaded());
        button(4);
        at("click", 2098, -2130);
        assertFalse(claim(131, -134).loaded());
        button(2);
        at("click", 2098, -2130);
        assertNull(claim(131, -134));
        // The hand pans the player's arrow 40 px right; center brings it back.
        button(0);
        at("drag", 2100, -2100, 2140, -2100);
        assertTrue(white(W / 2 + 37, H / 2 - 3, W / 2 + 44, H / 2 + 4) > 0);
        assertEquals(0, white(W / 2 - 3, H / 2 - 3, W / 2 + 4, H / 2 + 4));
        button(13);
        assertTrue(white(W / 2 - 3, H / 2 - 3, W / 2 + 4, H / 2 + 4) > 0);
        button(5);
        assertInstanceOf(WaypointListScreen.class, GAME.mc.screen);
        run("click " + (W - 50) + " " + (H - 22));
        assertSame(map, GAME.mc.screen);
        button(6);
        assertInstanceOf(SettingsScreen.class, GAME.mc.screen);
        run("key escape");
        assertSame(map, GAME.mc.screen);
        button(7);
        assertInstanceOf(WaystonesScreen.class, GAME.mc.screen);
        assertTrue(white(W - 106, H - 32, W - 16, H - 12) > 0);
        run("click " + (W - 60) + " " + (H - 22));
        assertSame(map, GAME.mc.screen);
        button(8);
        assertEquals(!grid, s.grid);
        button(8);
        button(9);
        assertEquals((view + 1) % 3, s.terrainView);
        button(9);
        button(9);
        button(12);
        assertEquals(64, ClientState.forcedLayer);
        button(11);
        assertEquals("[FenmeLor] Cave  Y 80 to 95", last());
        button(10);
        assertEquals(ClientState.AUTO, ClientState.forcedLayer);
        button(14);
        assertNull(GAME.mc.screen);
        assertEquals(grid, s.grid);
        assertEquals(view, s.terrainView);
    }

    // Rule: screen to world and back, and the chunk rectangle a claim tool sends.
    @Test void helpers() {
        assertEquals(105, WorldMapScreen.world(330, 100, 2, 640));
        assertEquals(-1, WorldMapScreen.blockAt(319, 0.5, 1, 640));
        assertEquals(330, WorldMapScreen.screenAt(105, 100, 2, 640));
        assertEquals(100, WorldMapScreen.centreFor(105, 330, 2, 640));
        int[] rect = WorldMapScreen.chunkRect(20, 15, -17, -1);
        assertArrayEquals(new int[] {-2, -1, 1, 0}, rect);
        assertEquals(Map.of("action", "load", "dimension", "d", "x", -2, "z", -1, "x2", 1, "z2", 0), WorldMapScreen.request("load", "d", rect));
    }

    // The minimap draws the death waypoint, team and waystone markers with their icons.
    @Test void minimapIcons() {
        // The minimap (144 px, top right, 4.5 px a block) has the player at (x, 98); the death waypoint lies 2.5 blocks west.
        run("tp 2000 64 -2200", "die", "respawn", "tp 2002 64 -2200");
        var p = GAME.mc.player;
        var added = java.util.List.of(new Model.Marker("WMT", "minecraft:overworld", p.getX() + 4, 64, p.getZ(), 0xFF0000, "team"),
                new Model.Marker("WMT", "minecraft:overworld", p.getX(), 64, p.getZ() + 4, 0xFF0000, "waystone"));
        do { ClientState.markers.addAll(added); run("tick"); } while (!ClientState.markers.containsAll(added));
        int x = W - 82;
        int[] seen = {px(x - 11, 96), px(x - 13, 94), px(x + 18, 98), px(x, 116), px(x - 2, 116)};
        ClientState.markers.removeAll(added);
        ClientState.waypoints.removeIf(w -> w.x() == 2000);
        ClientState.saveWaypoints();
        assertArrayEquals(new int[] {Ui.TEXT, Ui.DARK, Ui.LIME, Ui.DARK, Ui.ACCENT}, seen);
    }

    // The radar keeps mobCap entities of a kind, every player, and hides those far above.
    @Test void radar() {
        int cap = ClientState.settings.mobCap;
        ClientState.settings.mobCap = 1;
        var before = new java.util.ArrayList<>(GAME.server.overworld().entities);
        run("tp 1700 64 -2200", "summon zombie 1702 64 -2200 2", "summon cow 1702 64 -2195 2", "summon pig 1702 95 -2200",
                "join WMTa", "as WMTa tp 1698 64 -2200", "join WMTb", "as WMTb tp 1698 64 -2202");
        var kinds = MapRenderer.visibleEntities(64).stream().map(Icons::forEntity).toList();
        ClientState.settings.mobCap = cap;
        run("leave WMTa", "leave WMTb");
        GAME.server.overworld().entities.retainAll(before);
        assertEquals(4, kinds.size(), kinds.toString());
        assertEquals(1, Collections.frequency(kinds, "zombie"));
        assertEquals(1, Collections.frequency(kinds, "cow"));
        assertEquals(2, Collections.frequency(kinds, "player"));
        assertTrue(RadarVisibility.withinHeight(64, 88) && RadarVisibility.withinHeight(64, 40));
        assertFalse(RadarVisibility.withinHeight(64, 89) || RadarVisibility.withinHeight(64, 39));
    }
}
