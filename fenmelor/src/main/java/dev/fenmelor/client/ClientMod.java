/*
 * Client entry point: it registers the mod's key mappings, minimap HUD layer, settings screen and
 * network handler with the mod bus and the game bus. Each client tick it keeps the map store
 * synced or opened, handles key presses, records deaths as waypoints, and re-queues chunks when
 * the dimension or layer changes. It then scans queued chunks under a time budget and shares
 * nearby surface terrain. Chunk load and unload events feed and trim the same `ClientState.MAP`
 * queue, and logout resets everything this class tracks.
 */
package dev.fenmelor.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.fenmelor.Model;
import dev.fenmelor.Network;

import java.time.LocalTime;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.lwjgl.glfw.GLFW;

@Mod(value = "fenmelor", dist = Dist.CLIENT)
public final class ClientMod {
    /**
     * Builds a keyboard mapping whose translation key is "key.fenmelor." plus the name, filed
     * under the mod's own key category.
     */
    private static KeyMapping key(String name, int key) { return new KeyMapping("key.fenmelor." + name, InputConstants.Type.KEYSYM, key, "key.categories.fenmelor"); }
    /**
     * TOGGLE starts unbound because it uses GLFW_KEY_UNKNOWN.
     */
    private static final KeyMapping MAP = key("map", GLFW.GLFW_KEY_M), ADD = key("waypoint", GLFW.GLFW_KEY_B),
            POINTS = key("waypoints", GLFW.GLFW_KEY_N), TOGGLE = key("toggle", GLFW.GLFW_KEY_UNKNOWN),
            ZOOM_IN = key("zoomin", GLFW.GLFW_KEY_EQUAL), ZOOM_OUT = key("zoomout", GLFW.GLFW_KEY_MINUS),
            LAYER_UP = key("layerup", GLFW.GLFW_KEY_PAGE_UP), LAYER_DOWN = key("layerdown", GLFW.GLFW_KEY_PAGE_DOWN);
    /**
     * `dead` holds the previous tick's death state, so a death is recorded once. An empty
     * `mappedDimension` forces a re-queue on the next tick.
     */
    private int ticks; private boolean dead; private String mappedDimension = ""; private int mappedLayer;

    public ClientMod(IEventBus bus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) (mc, parent) -> new SettingsScreen(parent));
        bus.addListener((RegisterKeyMappingsEvent event) -> { event.register(MAP); event.register(ADD); event.register(POINTS);
            event.register(TOGGLE); event.register(ZOOM_IN); event.register(ZOOM_OUT); event.register(LAYER_UP); event.register(LAYER_DOWN); });
        bus.addListener((RegisterGuiLayersEvent event) -> event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("fenmelor", "minimap"), MapRenderer::hud));
        // A texture reload clears the palette and blanks `mappedDimension`. The next tick then
        // resets `forcedLayer` and re-queues every loaded chunk so it is painted with the new
        // colours.
        bus.addListener((TextureAtlasStitchedEvent event) -> { TerrainPalette.clear(); mappedDimension = ""; });
        Network.clientHandler = ClientState::receive;
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent public void tick(ClientTickEvent.Post event) {
        // `ticks` only counts ticks that have both a level and a player, so every modulo schedule
        // below is relative to those.
        var mc = Minecraft.getInstance(); if (mc.level == null || mc.player == null) return; ticks++;
        // While the store has no root, a connected client asks for a sync every 20 ticks and does
        // nothing else. Otherwise it opens a local store keyed by the server address, or "local",
        // and carries on.
        if (ClientState.MAP.root() == null) { if (ClientState.connected()) { if (ticks % 20 == 0) ClientState.send(Map.of("action", "sync")); return; } String address = mc.getCurrentServer() == null ? "local" : mc.getCurrentServer().ip; ClientState.open(address + ":client-only"); }
        while (MAP.consumeClick()) mc.setScreen(mc.screen instanceof WorldMapScreen ? null : new WorldMapScreen());
        while (ADD.consumeClick()) mc.setScreen(new WaypointScreen(null, mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ(), ClientState.dimension()));
        while (POINTS.consumeClick()) mc.setScreen(new WaypointListScreen(null));
        while (TOGGLE.consumeClick()) { ClientState.settings.enabled = !ClientState.settings.enabled; ClientState.settings.save(); }
        // Zoom halves down to 1 and ZOOM_OUT doubles up to 8, so from the default 2 it steps
        // through 1, 2, 4, 8. Each press is saved at once.
        while (ZOOM_IN.consumeClick()) { ClientState.settings.zoom = Math.max(1, ClientState.settings.zoom / 2); ClientState.settings.save(); MapRenderer.updateMini(); }
        while (ZOOM_OUT.consumeClick()) { ClientState.settings.zoom = Math.min(8, ClientState.settings.zoom * 2); ClientState.settings.save(); MapRenderer.updateMini(); }
        while (LAYER_UP.consumeClick()) { ClientState.layerUp(); ClientState.announceLayer(); } while (LAYER_DOWN.consumeClick()) { ClientState.layerDown(); ClientState.announceLayer(); }
        // Fires on the first tick the player is not alive, because `dead` is still false then. The
        // name carries the local time to whole seconds.
        if (!mc.player.isAlive() && !dead) ClientState.add(Model.Waypoint.create("Death " + LocalTime.now().withNano(0), ClientState.dimension(), mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ(), 0xFFFF5555, "Death"));
        // Pausing stops the mapping work below, but key presses and death waypoints above are
        // still handled.
        dead = !mc.player.isAlive(); if (mc.isPaused()) return;
        // The forced layer is reset before `updateUnderground` and `layer()` run, so a new
        // dimension starts from the automatic layer.
        String dimension = ClientState.dimension(); if (!dimension.equals(mappedDimension)) ClientState.forcedLayer = Integer.MAX_VALUE;
        if (ticks % 5 == 0) ClientState.updateUnderground();
        int layer = ClientState.layer();
        // Re-queue loaded chunks ring by ring outward from the player after a dimension or layer change
        if (!dimension.equals(mappedDimension) || layer != mappedLayer) { mappedDimension = dimension; mappedLayer = layer; int radius = Math.min(32, mc.options.renderDistance().get()); ChunkPos origin = mc.player.chunkPosition(); for (int r = 0; r <= radius; r++) for (int z = -r; z <= r; z++) for (int x = -r; x <= r; x++) if (Math.max(Math.abs(x), Math.abs(z)) == r && mc.level.getChunkSource().getChunk(origin.x + x, origin.z + z, false) != null) ClientState.MAP.enqueue(mc.level, origin.x + x, origin.z + z); }
        // Scans at most 4 pending chunks per tick and stops once 4 ms have passed. Only the first
        // chunk scanned in a tick may be shared.
        for (long deadline = System.nanoTime() + 4_000_000, i = 0; i < 4 && ClientState.MAP.pendingCount() > 0 && System.nanoTime() < deadline; i++)
            share(mc, ClientState.MAP.scanPending(mc.level), i == 0);
        // Every 4 ticks the player's own chunk is rescanned at the current layer. Combined with
        // the 10-tick check in `share`, it is only sent on ticks that are multiples of 20.
        if (ticks % 4 == 0) share(mc, ClientState.MAP.scan(mc.level, mc.player.chunkPosition().x, mc.player.chunkPosition().z, ClientState.layer()), true);
        // Minimap refresh happens every 2 ticks, and tiles and waypoints are saved every 600 ticks
        // (30 seconds at 20 ticks per second).
        if (ticks % 2 == 0) MapRenderer.updateMini(); if (ticks % 600 == 0) { ClientState.MAP.flush(); ClientState.saveWaypoints(); }
        if (Boolean.getBoolean("fenmelor.selftest")) ClientSelfTest.tick();
    }

    private void share(Minecraft mc, MapStore.Key key, boolean enabled) {
        // Sends only surface tiles (layer MIN_VALUE) inside the 5×5 chunks around the player, on
        // ticks divisible by 10, and only when both the setting and `ClientState.terrain` allow
        // it.
        if (key == null || !enabled || ticks % 10 != 0 || key.layer() != Integer.MIN_VALUE || !ClientState.settings.shareTerrain || !ClientState.terrain || Math.abs(key.x() - mc.player.chunkPosition().x) > 2 || Math.abs(key.z() - mc.player.chunkPosition().z) > 2) return;
        ClientState.send(Map.of("action", "terrain", "x", key.x(), "z", key.z(), "layer", key.layer(), "colors", ClientState.MAP.tile(key), "heights", ClientState.MAP.heights(key)));
    }

    /**
     * Only client-level chunks are queued, so server-side level events are ignored.
     */
    @SubscribeEvent public void chunkLoaded(ChunkEvent.Load event) { if (event.getLevel() instanceof ClientLevel level) ClientState.MAP.enqueue(level, event.getChunk().getPos().x, event.getChunk().getPos().z); }
    @SubscribeEvent public void chunkUnloaded(ChunkEvent.Unload event) { if (event.getLevel() instanceof ClientLevel level) ClientState.MAP.forget(level, event.getChunk().getPos().x, event.getChunk().getPos().z); }
    /**
     * Clearing `mappedDimension` and `ticks` makes the next session re-queue chunks and restart
     * every tick schedule.
     */
    @SubscribeEvent public void logout(ClientPlayerNetworkEvent.LoggingOut event) { ClientState.close(); MapRenderer.clear(); dead = false; ticks = 0; mappedDimension = ""; }
}
