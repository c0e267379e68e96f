package dev.fenmelor.client;

import com.google.gson.JsonObject;

import dev.fenmelor.Model;
import dev.fenmelor.Network;
import dev.fenmelor.FenmeLor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientState {
    public static final MapStore MAP = new MapStore();
    public static ClientSettings settings = ClientSettings.load();
    public static final List<Model.Waypoint> waypoints = new ArrayList<>();
    public static final List<Model.Waypoint> teamWaypoints = new ArrayList<>();
    public static final List<Model.Claim> claims = new ArrayList<>();
    public static final List<Model.Marker> markers = new ArrayList<>();
    /**
     * Entities defaults to true while the other flags default to false; close() restores these
     * same values.
     */
    public static boolean server, caves, entities = true, terrain, teleport;
    public static String team = "";
    public static int claimLimit, loadLimit;
    private static String identity;
    /**
     * This cannot be a real slice because slices are multiples of 16. CaveLayerRules.select treats
     * it as "not forced".
     */
    public static final int AUTO = Integer.MAX_VALUE;
    public static int forcedLayer = AUTO;

    public static String dimension() {
        return Minecraft.getInstance().level.dimension().location().toString();
    }

    public static boolean caveAllowed() {
        return CaveLayerRules.allowed(server, caves, Minecraft.getInstance().isLocalServer());
    }

    public static int sliceOf(int y) {
        return Math.floorDiv(y, 16) * 16;
    }

    private static boolean underground;
    private static int undergroundVotes;

    public static int layer() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return Integer.MIN_VALUE;
        return CaveLayerRules.select(caveAllowed(), forcedLayer, settings.caveMode, underground, client.level.dimensionType().hasCeiling(),
                client.player.getBlockY());
    }

    public static boolean isUnderground() {
        return underground;
    }

    /** Samples the column above the head; two consecutive differing samples are needed before switching. */
    public static void updateUnderground() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        LocalPlayer player = client.player;
        if (level == null || player == null) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The scan starts two blocks above the feet, just over a standing player's head.
        boolean roof = CaveLayerRules.hasRoof(player.getBlockY() + 2, level.getMaxBuildHeight(), y -> {
            BlockState state = level.getBlockState(pos.set(player.getBlockX(), y, player.getBlockZ()));
            return state.canOcclude() && !state.is(BlockTags.LEAVES);
        });
        // A matching sample clears pending votes. The state flips only after two differing samples
        // in a row, which stops it flickering at cave mouths.
        if (roof == underground) undergroundVotes = 0;
        else if (++undergroundVotes >= 2) {
            underground = roof;
            undergroundVotes = 0;
        }
    }

    public static void layerUp() {
        if (!caveAllowed()) {
            announceLayer();
            return;
        }
        int current = layer();
        // On the surface there is no slice to step up from.
        if (current == Integer.MIN_VALUE) return;
        int next = current + 16;
        // Stepping past the top of the world returns to the surface view instead of an empty
        // slice.
        forcedLayer = next >= Minecraft.getInstance().level.getMaxBuildHeight() ? Integer.MIN_VALUE : next;
    }

    public static void layerDown() {
        if (!caveAllowed()) {
            announceLayer();
            return;
        }
        Minecraft client = Minecraft.getInstance();
        int current = layer();
        // From the surface, stepping down starts at the player's own slice. The result never goes
        // below the slice holding the minimum build height.
        int next = current == Integer.MIN_VALUE ? sliceOf(client.player.getBlockY()) : current - 16;
        forcedLayer = Math.max(next, sliceOf(client.level.getMinBuildHeight()));
    }

    public static void layerAuto() {
        forcedLayer = AUTO;
    }

    public static String layerLabel(int layer) {
        // Each slice covers 16 blocks; for example, layer 32 reads "Y 32 to 47".
        return layer == Integer.MIN_VALUE ? "Surface" : "Cave  Y " + layer + " to " + (layer + 15);
    }

    public static void announceLayer() {
        if (!caveAllowed()) {
            toast("Cave layers disabled by server: enable allowCaveMap in fenmelor-server.toml.");
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) client.player.displayClientMessage(Component.literal("[FenmeLor] " + layerLabel(layer()) + (forcedLayer == AUTO ? " (auto)" : "")), true);
    }

    public static boolean connected() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A connection counts only if the server registered the FenmeLor action channel.
        return connection != null && connection.hasChannel(Network.Action.TYPE);
    }

    public static void open(String id) {
        // Reopening the same world is a no-op. Otherwise the previous world's waypoints are saved
        // before the store root changes.
        if (id.equals(identity)) return;
        saveWaypoints();
        identity = id;
        MAP.open(id);
        waypoints.clear();
        Path file = MAP.root().resolve("waypoints.json");
        if (Files.exists(file)) {
            try {
                Model.Waypoint[] loaded = FenmeLor.GSON.fromJson(Files.readString(file), Model.Waypoint[].class);
                // Gson returns null for empty content, which leaves the list empty.
                if (loaded != null) waypoints.addAll(Arrays.asList(loaded));
            } catch (IOException | RuntimeException error) {
                FenmeLor.LOG.warn("Could not load waypoints", error);
            }
        }
    }

    public static void close() {
        saveWaypoints();
        MAP.close();
        identity = null;
        waypoints.clear();
        teamWaypoints.clear();
        claims.clear();
        markers.clear();
        server = false;
        caves = false;
        entities = true;
        terrain = false;
        teleport = false;
        team = "";
        forcedLayer = AUTO;
        underground = false;
        undergroundVotes = 0;
    }

    public static void saveWaypoints() {
        if (MAP.root() == null) return;
        try {
            Files.createDirectories(MAP.root());
            // Writing to a temporary file first means waypoints.json is replaced only after a
            // complete write.
            Path temporary = MAP.root().resolve("waypoints.json.tmp");
            // Temporary waypoints are kept in memory and never persisted.
            Files.writeString(temporary, FenmeLor.GSON.toJson(waypoints.stream().filter(waypoint -> !waypoint.temporary()).toList()));
            Files.move(temporary, MAP.root().resolve("waypoints.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException error) {
            FenmeLor.LOG.error("Could not save waypoints", error);
        }
    }

    public static void add(Model.Waypoint waypoint) {
        waypoints.add(waypoint);
        saveWaypoints();
    }

    public static void send(Map<String, ?> value) {
        if (connected()) PacketDistributor.sendToServer(new Network.Action(FenmeLor.GSON.toJson(value)));
        else toast("This action requires FenmeLor on the server.");
    }

    public static void toast(String message) {
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.displayClientMessage(Component.literal("[FenmeLor] " + message), false);
    }

    public static List<Model.Waypoint> allWaypoints() {
        ArrayList<Model.Waypoint> all = new ArrayList<>(waypoints);
        // This returns a fresh list, so callers can change it without touching the stored lists.
        all.addAll(teamWaypoints);
        return all;
    }

    public static void receive(String message) {
        try {
            JsonObject value = FenmeLor.GSON.fromJson(message, JsonObject.class);
            switch (value.get("type").getAsString()) {
                case "sync" -> {
                    // Singleplayer worlds use "local" and remote ones use the server address, so
                    // storage is kept apart per server and world.
                    String scope = Minecraft.getInstance().getCurrentServer() == null ? "local" : Minecraft.getInstance().getCurrentServer().ip;
                    // The world store opens before the synced fields are applied. A missing or
                    // mistyped field throws and is logged below, and earlier assignments remain.
                    open(scope + ":" + value.get("world").getAsString());
                    server = true;
                    team = value.get("team").getAsString();
                    caves = value.get("caves").getAsBoolean();
                    entities = value.get("entities").getAsBoolean();
                    terrain = value.get("terrain").getAsBoolean();
                    teleport = value.get("teleport").getAsBoolean();
                    claimLimit = value.get("claimLimit").getAsInt();
                    loadLimit = value.get("loadLimit").getAsInt();
                    claims.clear();
                    claims.addAll(Arrays.asList(FenmeLor.GSON.fromJson(value.get("claims"), Model.Claim[].class)));
                    teamWaypoints.clear();
                    teamWaypoints.addAll(Arrays.asList(FenmeLor.GSON.fromJson(value.get("waypoints"), Model.Waypoint[].class)));
                    markers.clear();
                    markers.addAll(Arrays.asList(FenmeLor.GSON.fromJson(value.get("markers"), Model.Marker[].class)));
                }
                case "waypoint" -> {
                    // A shared waypoint joins the personal list and is saved to disk immediately.
                    add(FenmeLor.GSON.fromJson(value.get("waypoint"), Model.Waypoint.class));
                    toast("Received a shared waypoint.");
                }
                case "terrain" -> {
                    int sharedLayer = value.get("layer").getAsInt();
                    // Terrain is stored only if the user and the server both allow sharing. Cave
                    // slices also need server cave consent.
                    if (settings.shareTerrain && terrain && (sharedLayer == Integer.MIN_VALUE || caves)) {
                        int[] colors = FenmeLor.GSON.fromJson(value.get("colors"), int[].class);
                        // Terrain is one chunk's 16 x 16 columns. Colors of any other length are
                        // dropped, and heights are optional.
                        if (colors.length == 256) {
                            MapStore.Key key = new MapStore.Key(value.get("dimension").getAsString(), sharedLayer, value.get("x").getAsInt(), value.get("z").getAsInt());
                            MAP.put(key, colors);
                            if (value.has("heights")) {
                                int[] heights = FenmeLor.GSON.fromJson(value.get("heights"), int[].class);
                                if (heights.length == 256) MAP.putHeights(key, heights);
                            }
                        }
                    }
                }
                // Unknown message types are ignored.
                default -> { }
            }
        } catch (RuntimeException error) {
            FenmeLor.LOG.warn("Invalid map state", error);
        }
    }

    private ClientState() {
    }
}
