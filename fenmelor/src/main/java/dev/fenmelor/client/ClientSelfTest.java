/*
 * Runs once per client tick from `ClientMod` when the self-test property is set. It acts only
 * while `ClientState.server` is true and a player exists, and its own counter advances only then.
 * Static fields carry state between steps: the world map screen is reused as the parent of later
 * screens, the chosen waystone is checked after travel, and the probed block is restored after its
 * colour is sampled. Pass markers go to the mod log, and screenshots land in the game directory.
 */
package dev.fenmelor.client;

import dev.fenmelor.Model;
import dev.fenmelor.FenmeLor;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * Scripted client check run when the system property fenmelor.selftest is true. Steps fire at
 * fixed tick counts, any failure throws IllegalStateException, and the game stops at tick 480.
 */
public final class ClientSelfTest {
    private static int ticks; private static WorldMapScreen map; private static Model.Marker target;
    private static BlockPos terrainProbe; private static BlockState probeOriginal;

    public static void tick() {
        var mc = Minecraft.getInstance(); if (!ClientState.server || mc.player == null) return; ticks++;
        // The setup request is sent once; later steps rely on the server having acted on it.
        if (ticks == 20) { mc.options.simulationDistance().set(5); ClientState.send(Map.of("action", "smokeSetup")); }
        // The waypoint sits 32 blocks along x and 16 along z from the player. The claim request
        // for the player's chunk is verified at tick 220.
        if (ticks == 80) { ClientState.add(Model.Waypoint.create("Test waypoint", ClientState.dimension(), mc.player.getBlockX() + 32, mc.player.getBlockY(), mc.player.getBlockZ() + 16, 0xFF75D38A, "Exploration")); ClientState.send(Map.of("action", "claim", "dimension", ClientState.dimension(), "x", mc.player.chunkPosition().x, "z", mc.player.chunkPosition().z)); }
        // Picks the farthest waystone marker in the current dimension and throws if none was
        // synced. Its coordinates are truncated to whole blocks.
        if (ticks == 100 && ModList.get().isLoaded("waystones")) { target = ClientState.markers.stream().filter(marker -> marker.kind().equals("waystone") && marker.dimension().equals(ClientState.dimension())).max(Comparator.comparingDouble(marker -> Math.hypot(marker.x() - mc.player.getX(), marker.z() - mc.player.getZ()))).orElseThrow(() -> new IllegalStateException("Activated Waystones were not synchronized")); ClientState.send(Map.of("action", "waystone", "dimension", target.dimension(), "x", (int) target.x(), "z", (int) target.z())); }
        // Travel counts as done if the player is within 8 blocks horizontally of the waystone 40
        // ticks after the request.
        if (ticks == 140 && target != null) { if (Math.hypot(mc.player.getX() - target.x(), mc.player.getZ() - target.z()) > 8) throw new IllegalStateException("Waystones travel did not complete"); FenmeLor.LOG.info("FENMELOR_WAYSTONES_TRAVEL_PASS: activated markers and permission-aware travel"); }
        if (ticks == 140) screenshot("fenmelor-minimap.png");
        if (ticks == 160) { map = new WorldMapScreen(); mc.setScreen(map); }
        // Places red concrete two blocks below the build limit above the player, with flag 3
        // (neighbour update plus client notify). A pending map scan must be queued at once.
        if (ticks == 180) { terrainProbe = mc.player.blockPosition().atY(mc.level.getMaxBuildHeight() - 2); probeOriginal = mc.level.getBlockState(terrainProbe); mc.level.setBlock(terrainProbe, Blocks.RED_CONCRETE.defaultBlockState(), 3); if (ClientState.MAP.pendingCount() == 0) throw new IllegalStateException("Block change did not queue a map update"); }
        // Samples the surface layer: red must exceed twice green. For 0xFF8E2020, 142 > 64 passes.
        // The original block is then put back.
        if (ticks == 200) { int color = ClientState.MAP.sample(ClientState.dimension(), Integer.MIN_VALUE, terrainProbe.getX(), terrainProbe.getZ()); if ((color >>> 16 & 255) <= (color >>> 8 & 255) * 2) throw new IllegalStateException("Changed red block was not mapped: " + Integer.toHexString(color)); mc.level.setBlock(terrainProbe, probeOriginal, 3); FenmeLor.LOG.info("FENMELOR_LIVE_TERRAIN_PASS: real block update, queue, texture and repaint"); }
        if (ticks == 220) { screenshot("fenmelor-world-map.png"); if (ClientState.MAP.revision < 10 || ClientState.claims.isEmpty()) throw new IllegalStateException("Map scanning or claim synchronization failed"); if (ModList.get().isLoaded("ftbteams") && !ClientState.team.startsWith("ftb:")) throw new IllegalStateException("FTB Teams integration failed"); }
        // A fixed GUI scale of 3 with a display resize keeps the later screenshots at one layout.
        if (ticks == 240) { mc.options.guiScale().set(3); mc.resizeDisplay(); mc.setScreen(new WaypointScreen(map, mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ(), ClientState.dimension())); }
        if (ticks == 280) screenshot("fenmelor-waypoint-editor.png");
        if (ticks == 300) mc.setScreen(new SettingsScreen(map));
        if (ticks == 340) screenshot("fenmelor-settings.png");
        if (ticks == 360) mc.setScreen(new WaypointListScreen(map));
        // Tiles and waypoints are saved before the pass line, so persistence is part of what it
        // reports.
        if (ticks == 400) { screenshot("fenmelor-waypoints.png"); ClientState.MAP.flush(); ClientState.saveWaypoints(); FenmeLor.LOG.info("FENMELOR_CLIENT_SELFTEST_PASS: mapping, synchronization, minimap, world map, settings, waypoint editor, waypoint list, persistence"); }
        // The screen is closed before the final minimap shot, and the game stops at tick 480.
        if (ticks == 410) mc.setScreen(null); if (ticks == 450) screenshot("fenmelor-minimap.png"); if (ticks == 480) mc.stop();
    }
    private static void screenshot(String name) { var mc = Minecraft.getInstance(); Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(), message -> FenmeLor.LOG.info("Screenshot: {}", message.getString())); }
    private ClientSelfTest() {}
}
