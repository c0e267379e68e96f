package dev.fenmelor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import dev.fenmelor.FenmeLor;
import dev.fenmelor.Model;
import dev.fenmelor.Play;
import dev.fenmelor.RufusData;
import dev.fenmelor.ServerActions;
import dev.fenmelor.ServerSettings;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client jobs as Dev plays them around chunk (-120, 120), standing at -1912 64 1928. */
class ClientJobsTest {
    static final Minecraft MC = Play.GAME.mc;
    static final String DIM = "minecraft:overworld";

    static void at() { Play.run("tp -1912 64 1928", "tick 12"); }

    @AfterEach void home() {
        MC.setScreen(null);
        ClientSettings s = ClientState.settings;
        s.enabled = true; s.zoom = 2; s.caveMode = 1; ServerSettings.CAVES.set(true); ServerSettings.OP_TELEPORT.set(false);
        if (!ClientState.server || MC.getCurrentServer() != null) rejoin(true, null);
        ClientState.layerAuto();
        ClientState.waypoints.removeIf(w -> w.category().equals("cjt") || w.name().startsWith("cjt"));
        ClientState.saveWaypoints();
        Play.run("tp 0 64 0");
    }

    static List<AbstractWidget> widgets() {
        try {
            var field = Screen.class.getDeclaredField("renderables");
            field.setAccessible(true);
            return ((List<?>) field.get(MC.screen)).stream().map(AbstractWidget.class::cast).toList();
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static EditBox box(int index) { return (EditBox) widgets().stream().filter(EditBox.class::isInstance).toList().get(index); }

    static void click(AbstractWidget w) { Play.run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2)); }

    static void click(String label) { click(widgets().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow(() -> new AssertionError("No " + label + " on " + MC.screen))); }

    /** Backspace over the focused field's text, then type. */
    static void retype(int erase, String text) {
        for (int i = 0; i < erase; i++) Play.run("key backspace");
        Play.run("type " + text);
    }

    static String said() { return Play.last(MC.player); }

    static String saved() throws Exception {
        var file = Play.GAME.gameDir.resolve("config/fenmelor-client.json");
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /** The frame's pixel (ABGR) at GUI offset dx, dy from the centre of the 144-pixel minimap, 10 from the right and 26 from the top. */
    static int hud(int dx, int dy) { return MC.getMainRenderTarget().image.getPixelRGBA((MC.guiWidth() - 82 + dx) * MC.guiScale(), (98 + dy) * MC.guiScale()); }

    /** The minimap's square, pixel by pixel. */
    static int[] shot() {
        int[] pixels = new int[144 * 144];
        for (int i = 0; i < pixels.length; i++) pixels[i] = hud(i % 144 - 72, i / 144 - 72);
        return pixels;
    }

    static boolean red(int abgr) { return (abgr & 255) > 2 * (abgr >> 8 & 255); }

    static void rejoin(boolean modded, String address) {
        var dev = Play.player("Dev");
        MC.leave();
        MC.join(dev, modded, address);
        for (int i = 0; i < 200 && ClientState.MAP.root() == null; i++) Play.run("tick");
    }

    static Model.Waypoint named(String name) { return ClientState.waypoints.stream().filter(w -> w.name().equals(name)).findFirst().orElse(null); }

    // ClientMod registers its key mappings, the minimap layer, the mod list's config screen and the network handler.
    @Test void clientModStarts() {
        at();
        assertEquals(8, MC.keyMappings.stream().filter(k -> k.getName().startsWith("key.fenmelor.")).count());
        assertTrue(MC.layers.containsKey(ResourceLocation.fromNamespaceAndPath("fenmelor", "minimap")));
        var container = Play.GAME.container(FenmeLor.ID);
        MC.setScreen(((IConfigScreenFactory) container.extensions.get(IConfigScreenFactory.class)).createScreen(container, null));
        assertInstanceOf(SettingsScreen.class, MC.screen);
        assertTrue(ClientState.server, "the server's sync reached ClientState");
    }

    // The minimap, top right, shows the terrain (a red block 4 east), the player's arrow, a waypoint's marker (4 north) and a team mate's ring around his radar dot (10 east); each look option redraws it.
    @Test void minimapHud() {
        Play.run("place -1908 63 1928 red_concrete");
        ClientState.add(Model.Waypoint.create("cjt mark", DIM, -1912, 64, 1924, 0xFF2040FF, "cjt"));
        at();
        assertTrue(red(hud(18, 0)));
        assertFalse(red(hud(-18, 0)));
        assertEquals(0xFFFFFFFF, hud(0, 0));
        int mark = hud(-2, -20);
        assertTrue((mark >> 16 & 255) > 2 * (mark & 255), Integer.toHexString(mark));
        ClientSettings mine = ClientState.settings;
        // The chunks around are scanned by now, so only an option changes the image.
        Play.run("tick 100");
        int[] before = shot();
        try {
            for (String option : List.of("rotate", "round", "grid", "textures", "opacity 40", "terrainView 1", "terrainView 2")) {
                var json = FenmeLor.GSON.toJsonTree(mine).getAsJsonObject();
                String[] words = option.split(" ");
                json.add(words[0], JsonParser.parseString(words.length > 1 ? words[1] : "" + !json.get(words[0]).getAsBoolean()));
                ClientState.settings = FenmeLor.GSON.fromJson(json, ClientSettings.class);
                Play.run("tick 2");
                assertFalse(Arrays.equals(before, shot()), option);
                // Rotation at yaw 0 turns the terrain half round: the red block comes to the west.
                assertEquals(option.equals("rotate"), red(hud(-18, 0)), option);
            }
        } finally { ClientState.settings = mine; }
        Play.run("/ftbteams party create CJTparty", "join CJTm", "as CJTm /ftbteams party join CJTparty", "as CJTm tp -1902 64 1928", "tick 100");
        long lime = Arrays.stream(shot()).filter(p -> MapRenderer.abgr(p) == Ui.LIME).count();
        Play.run("leave CJTm", "tick 100");
        assertTrue(lime > 0, "the team ring shows around the radar dot");
    }

    // The toggle key hides and shows the minimap, the zoom keys halve and double its zoom, each saved.
    @Test void toggleAndZoomKeys() throws Exception {
        Play.run("place -1908 63 1928 red_concrete");
        at();
        Play.run("key toggle");
        assertFalse(red(hud(18, 0)));
        assertTrue(saved().contains("\"enabled\": false"));
        Play.run("key toggle", "key zoomin", "tick 2");
        assertTrue(red(hud(36, 0)));
        assertTrue(saved().contains("\"enabled\": true") && saved().contains("\"zoom\": 1"));
        Play.run("key zoomout", "tick 2");
        assertTrue(red(hud(18, 0)));
        assertFalse(red(hud(36, 0)));
        assertEquals(2, ClientState.settings.zoom);
    }

    // B opens the editor at the player; a typed name is saved, Share with a blank target gives the team the waypoint, Teleport moves the player.
    @Test void waypointEditor() throws Exception {
        at();
        Play.run("key waypoint");
        retype(8, "cjt home");
        click("Save");
        Model.Waypoint home = named("cjt home");
        assertNull(MC.screen);
        assertEquals(List.of(-1912, 64, 1928, 0xFF75D38A), List.of(home.x(), home.y(), home.z(), home.color()));
        assertTrue(Files.readString(ClientState.MAP.root().resolve("waypoints.json")).contains("cjt home"));
        Play.run("key waypoint");
        retype(8, "cjt team");
        click("Share");
        Model.Waypoint team = ClientState.teamWaypoints.stream().filter(w -> w.name().equals("cjt team")).findFirst().orElseThrow();
        ClientState.send(Map.of("action", "deleteShared", "id", team.id()));
        ServerSettings.OP_TELEPORT.set(true);
        ServerActions.sync(Play.player("Dev"));
        Play.run("key waypoint");
        click(box(1));
        retype(5, "-1890");
        click("Teleport");
        assertEquals(-1889.5, Play.player("Dev").getX());
        // An unreadable waypoints file is moved aside when its world opens, so the next save keeps it.
        var folder = Play.GAME.gameDir.resolve("fenmelor/cjt-broken");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("waypoints.json"), "[{\"name\":\"cjt lost\"");
        ClientState.open("cjt-broken");
        ClientState.add(Model.Waypoint.create("cjt next", DIM, 1, 2, 3, -1, "cjt"));
        rejoin(true, null);
        try (var files = Files.list(folder)) {
            assertEquals("[{\"name\":\"cjt lost\"", Files.readString(files.filter(f -> f.toString().endsWith(".json.bad")).findFirst().orElseThrow()));
        }
    }

    // N lists waypoints: search, next page, Delete after confirming, Copy of a team waypoint into a new local one, Edit renames in place, New opens the editor.
    @Test void waypointList() {
        at();
        for (int i = 1; i <= 4; i++) ClientState.add(Model.Waypoint.create("cjt l" + i, DIM, -1912, 64, 1928 + i, 0xFF75D38A, "cjt"));
        ClientState.send(Map.of("action", "share", "waypoint", Model.Waypoint.create("cjt lteam", DIM, -1912, 64, 1940, 0xFF75D38A, "cjt"), "target", ""));
        Model.Waypoint first = named("cjt l1");
        // 3 rows a page at 240 GUI pixels high, so page 2 holds "cjt l4" and the team's "cjt lteam"; a row's Delete and Edit columns end 8 and 76 from the right.
        Play.run("key waypoints");
        int delete = MC.screen.width - 40, edit = MC.screen.width - 100;
        click("Search");
        Play.run("type cjt l");
        click("Next");
        Play.run("click " + delete + " 75");
        assertInstanceOf(ConfirmScreen.class, MC.screen);
        click("Yes");
        assertInstanceOf(WaypointListScreen.class, MC.screen);
        assertNull(named("cjt l4"));
        Play.run("click " + edit + " 75");
        retype(8, "cjt copy");
        click("Save");
        assertEquals(1940, named("cjt copy").z());
        Model.Waypoint team = ClientState.teamWaypoints.stream().filter(w -> w.name().equals("cjt lteam")).findFirst().orElseThrow();
        click("Previous");
        Play.run("click " + edit + " 75", "type x");
        click("Save");
        assertInstanceOf(WaypointListScreen.class, MC.screen);
        assertEquals(first.id(), named("cjt l1x").id());
        assertEquals(3, ClientState.waypoints.stream().filter(w -> w.name().startsWith("cjt l")).count());
        click("New");
        assertInstanceOf(WaypointScreen.class, MC.screen);
        ClientState.send(Map.of("action", "deleteShared", "id", team.id()));
    }

    // Settings from the world map: every option changes its label and fenmelor-client.json; the claim's Visitors toggle sends permissions.
    @Test void settingsScreen() throws Exception {
        at();
        Play.run("/fenmelor claim", "tick", "key map");
        click("Settings");
        ClientSettings mine = ClientState.settings;
        ClientState.settings = FenmeLor.GSON.fromJson(FenmeLor.GSON.toJson(mine), ClientSettings.class);
        MC.resizeDisplay();
        try {
            for (AbstractWidget option : widgets().subList(0, 16)) {
                String label = option.getMessage().getString(), file = saved();
                click(option);
                assertNotEquals(label, option.getMessage().getString());
                assertNotEquals(file, saved(), label);
            }
        } finally {
            ClientState.settings = mine;
            mine.save();
        }
        MC.resizeDisplay();
        click("Visitors: Off");
        assertTrue(RufusData.get(Play.GAME.server).at(DIM, -120, 120).visitors());
        assertInstanceOf(WorldMapScreen.class, MC.screen);
        Play.run("/fenmelor unclaim");
    }

    // The Waystones screen lists the activated stones from the sync, and Travel takes the player to the far one.
    @Test void waystonesScreen() {
        at();
        Play.run("place -1909 64 1928 waystones:waystone", "use -1909 64 1928", "place -1872 64 1928 waystones:waystone", "use -1872 64 1928", "tick 100", "key map");
        click("Waystones");
        assertInstanceOf(WaystonesScreen.class, MC.screen);
        click("Waystone -1872 1928 | minecraft:overworld | Travel");
        var dev = Play.player("Dev");
        assertTrue(Math.abs(dev.getX() + 1871.5) < 2 && Math.abs(dev.getZ() - 1928.5) < 2, dev.getX() + " " + dev.getZ());
        Play.run("break -1909 64 1928", "break -1872 64 1928");
    }

    // Cave layers: auto needs a 3-block roof, always and off, the layer keys, and the server's refusal.
    @Test void caveLayers() {
        at();
        ClientSettings s = ClientState.settings;
        assertEquals(Integer.MIN_VALUE, ClientState.layer());
        s.caveMode = 2;
        assertEquals(64, ClientState.layer());
        s.caveMode = 1;
        Play.run("place -1912 66 1928", "place -1912 67 1928", "place -1912 68 1928", "tick 12");
        assertEquals(64, ClientState.layer());
        s.caveMode = 0;
        assertEquals(Integer.MIN_VALUE, ClientState.layer());
        s.caveMode = 1;
        Play.run("key layerdown");
        assertEquals("[FenmeLor] Cave  Y 48 to 63", said());
        Play.run("key layerup", "key layerup");
        assertEquals(80, ClientState.layer());
        // Played again as a remote server with the mod, whose settings refuse cave maps: set after the restart reloads the
        // config, and before the client's first sync request (within 20 ticks) brings them.
        System.setProperty("standin.server", "play.example.net");
        System.setProperty("standin.modded", "true");
        try { Play.run("restart"); } finally { System.clearProperty("standin.server"); System.clearProperty("standin.modded"); }
        ServerSettings.CAVES.set(false);
        Play.run("tick 40", "tp -1912 64 1928");
        int before = MC.player.messages.size();
        Play.run("key layerup");
        assertTrue(said().startsWith("[FenmeLor] Cave layers disabled by server"), said());
        assertEquals(before + 1, MC.player.messages.size(), "one refusal a press");
        s.caveMode = 2;
        assertEquals(Integer.MIN_VALUE, ClientState.layer());
        Play.run("break -1912 66 1928", "break -1912 67 1928", "break -1912 68 1928");
    }

    // Dying leaves one Death waypoint where the player fell.
    @Test void deathWaypoint() {
        at();
        Play.run("die", "tick 3");
        List<Model.Waypoint> deaths = ClientState.waypoints.stream().filter(w -> w.category().equals("Death") && w.x() == -1912 && w.z() == 1928).toList();
        Play.run("respawn");
        ClientState.waypoints.removeAll(deaths);
        assertEquals(1, deaths.size());
        assertEquals(List.of(DIM, 64), List.of(deaths.getFirst().dimension(), deaths.getFirst().y()));
    }

    // On a server without the mod the map keeps a client-only store, and actions say the server lacks the mod.
    @Test void clientOnlyMode() {
        at();
        rejoin(false, "play.example.net");
        assertEquals("play_example_net_client-only", ClientState.MAP.root().getFileName().toString());
        ClientState.send(Map.of("action", "claim", "x", -120, "z", 120));
        assertEquals("[FenmeLor] This action requires FenmeLor on the server.", said());
    }
}
