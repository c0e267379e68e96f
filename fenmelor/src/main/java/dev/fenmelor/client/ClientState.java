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

/** All state the client has of the server it is connected to, if any. */
public final class ClientState {

    public static final MapStore MAP = new MapStore();
    public static ClientSettings settings = ClientSettings.load();

    public static final List<Model.Waypoint> waypoints = new ArrayList<>();
    public static final List<Model.Waypoint> teamWaypoints = new ArrayList<>();
    public static final List<Model.Claim> claims = new ArrayList<>();
    public static final List<Model.Marker> markers = new ArrayList<>();

    public static boolean server;
    public static boolean caves;
    public static boolean entities = true;
    public static boolean terrain;
    public static boolean teleport;
    public static String team = "";
    public static int claimLimit;
    public static int loadLimit;

    /** Map world identity: server address plus world name. Set by {@link #open}. */
    private static String identity;
    public static String dimension() { return Minecraft.getInstance().level.dimension().location().toString(); }

    // --- cave layer stepping ---

    public static final int AUTO = Integer.MAX_VALUE;
    /**
     * AUTO and Integer.MIN_VALUE are separate values. AUTO means follow the cave mode, while
     * MIN_VALUE forces the surface even underground.
     */
    public static int forcedLayer = AUTO;
    private static boolean underground;
    private static int undergroundVotes;

    /** Whether cave mapping is allowed right now. */
    public static boolean caveAllowed() {
        // Caves are allowed with no FenmeLor server, when the server permits them, or in
        // singleplayer.
        return CaveLayerRules.allowed(server, caves, Minecraft.getInstance().isLocalServer());
    }

    /**
     * floorDiv rounds toward negative infinity, so y = -1 gives slice -16 rather than 0, and y =
     * 17 gives 16.
     */
    public static int sliceOf(int y) {
        return Math.floorDiv(y, 16) * 16;
    }

    /** The slice to render and save terrain at, or {@link Integer#MIN_VALUE} for the surface. */
    public static int layer() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return Integer.MIN_VALUE;
        // A forced layer wins over cave mode, including mode 0.
        // Cave mode 0 is off, 2 always follows the player's slice.
        // In dimensions with a ceiling, cave mode 1 stays on the surface, because the overhead
        // check would be roofed almost everywhere.
        return CaveLayerRules.select(caveAllowed(), forcedLayer, settings.caveMode, underground, client.level.dimensionType().hasCeiling(),
                client.player.getBlockY());
    }

    public static boolean isUnderground() {
        return underground;
    }

    /** Recomputes the underground flag from the column overhead. */
    public static void updateUnderground() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) return;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int top = level.getMaxBuildHeight();
        // Scanning starts two blocks above the feet, which skips the player's own head space.
        // Three stacked occluding blocks count as a roof. Leaves are excluded, so standing under a
        // tree is not underground.
        boolean roofed = CaveLayerRules.hasRoof(player.getBlockY() + 2, top, y -> {
            BlockState state = level.getBlockState(cursor.set(player.getBlockX(), y, player.getBlockZ()));
            return state.canOcclude() && !state.is(BlockTags.LEAVES);
        });

        // The flag flips only after two calls in a row disagree with it.
        if (roofed == underground) {
            undergroundVotes = 0;
        } else if (++undergroundVotes >= 2) {
            underground = roofed;
            undergroundVotes = 0;
        }
    }

    // --- layer stepper ---

    public static void layerUp() {
        if (!caveAllowed()) {
            return;
        }
        int current = layer();
        // On the surface there is no slice to step up from.
        if (current == Integer.MIN_VALUE) return;
        int next = current + 16;
        // Stepping up past the build limit returns to a forced surface, not to AUTO. From the
        // surface, layerUp does nothing.
        forcedLayer = next >= Minecraft.getInstance().level.getMaxBuildHeight()
                ? Integer.MIN_VALUE : next;
    }

    public static void layerDown() {
        if (!caveAllowed()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int current = layer();
        // From the surface, stepping down starts at the player's own slice. It is clamped at the
        // lowest slice, so a minimum height of -64 stops at -64.
        int next = current == Integer.MIN_VALUE
                ? sliceOf(mc.player.getBlockY()) : current - 16;
        forcedLayer = Math.max(next, sliceOf(mc.level.getMinBuildHeight()));
    }

    public static void layerAuto() {
        forcedLayer = AUTO;
    }

    public static String layerLabel(int layer) {
        // A slice spans 16 Ys, so slice 32 reads "Y 32 to 47".
        return layer == Integer.MIN_VALUE ? "Surface" : "Cave  Y " + layer + " to " + (layer + 15);
    }

    /** Action-bar line naming the layer now in view. */
    public static void announceLayer() {
        if (!caveAllowed()) {
            message("Cave layers disabled by server: enable allowCaveMap in fenmelor-server.toml.");
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("[FenmeLor] "
                    + layerLabel(layer()) + (forcedLayer == AUTO ? " (auto)" : "")), true);
        }
    }

    // --- lifecycle ---

    /** True when the server has the FenmeLor channel. */
    public static boolean connected() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A connection counts only if the server registered the FenmeLor action channel.
        return connection != null && connection.hasChannel(Network.Action.TYPE);
    }

    /** Points the map store at a new world and loads its personal waypoints. */
    public static void open(String world) {
        // A repeated sync for the same world must not reload the file and drop waypoints added
        // since.
        if (world.equals(identity)) return;
        // This save runs before the identity and MAP change, so it writes the previous world's
        // file.
        saveWaypoints();
        identity = world;
        MAP.open(world);
        waypoints.clear();
        Path file = MAP.root().resolve("waypoints.json");
        if (Files.exists(file)) {
            try {
                Model.Waypoint[] loaded = FenmeLor.GSON.fromJson(Files.readString(file), Model.Waypoint[].class);
                // If loading fails, the list stays empty and the old file is left untouched until
                // the catch below renames it, so the next save can't overwrite it.
                if (loaded != null) waypoints.addAll(Arrays.asList(loaded));
            } catch (IOException | RuntimeException e) {
                FenmeLor.LOG.warn("Could not load waypoints", e);
                try {
                    Files.move(file, file.resolveSibling("waypoints-" + System.currentTimeMillis() + ".json.bad"));
                } catch (IOException kept) {
                    FenmeLor.LOG.error("Could not move the unreadable waypoints file aside", kept);
                }
            }
        }
    }

    /** Saves waypoints and forgets the state of the current world. */
    public static void close() {
        // Saved first, while MAP still points at this world's folder.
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
            // The file is written beside the target and then moved over it, so a failed write
            // leaves the previous file in place.
            Path tmp = MAP.root().resolve("waypoints.json.tmp");
            // Temporary waypoints are kept in memory and never persisted.
            Files.writeString(tmp, FenmeLor.GSON.toJson(
                    waypoints.stream().filter(w -> !w.temporary()).toList()));
            Files.move(tmp, MAP.root().resolve("waypoints.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FenmeLor.LOG.error("Could not save waypoints", e);
        }
    }

    public static void add(Model.Waypoint waypoint) {
        waypoints.add(waypoint);
        saveWaypoints();
    }

    // --- networking ---

    /** Sends a JSON action, or tells the player the server lacks FenmeLor. */
    public static void send(Map<String, ?> json) {
        if (connected()) {
            PacketDistributor.sendToServer(new Network.Action(FenmeLor.GSON.toJson(json)));
        } else {
            message("This action requires FenmeLor on the server.");
        }
    }

    /** Chat-bar notification. */
    public static void message(String text) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(
                    Component.literal("[FenmeLor] " + text), false);
        }
    }

    public static List<Model.Waypoint> allWaypoints() {
        // This returns a new list with personal waypoints first and team waypoints after.
        ArrayList<Model.Waypoint> all = new ArrayList<>(waypoints);
        all.addAll(teamWaypoints);
        return all;
    }

    /** Applies a JSON message pushed from the server. */
    public static void receive(String json) {
        try {
            JsonObject object = FenmeLor.GSON.fromJson(json, JsonObject.class);
            // A missing field or malformed JSON throws and ends up in the catch below. Sync fields
            // read before the failure stay applied.
            switch (object.get("type").getAsString()) {
                case "sync" -> {
                    String host = Minecraft.getInstance().getCurrentServer() == null
                            ? "local" : Minecraft.getInstance().getCurrentServer().ip;
                    open(host + ":" + object.get("world").getAsString());
                    server = true;
                    team = object.get("team").getAsString();
                    caves = object.get("caves").getAsBoolean();
                    entities = object.get("entities").getAsBoolean();
                    terrain = object.get("terrain").getAsBoolean();
                    teleport = object.get("teleport").getAsBoolean();
                    claimLimit = object.get("claimLimit").getAsInt();
                    loadLimit = object.get("loadLimit").getAsInt();
                    claims.clear();
                    claims.addAll(Arrays.asList(FenmeLor.GSON.fromJson(object.get("claims"), Model.Claim[].class)));
                    teamWaypoints.clear();
                    teamWaypoints.addAll(Arrays.asList(FenmeLor.GSON.fromJson(object.get("waypoints"), Model.Waypoint[].class)));
                    markers.clear();
                    markers.addAll(Arrays.asList(FenmeLor.GSON.fromJson(object.get("markers"), Model.Marker[].class)));
                }
                case "waypoint" -> {
                    // add also writes the waypoints file right away.
                    add(FenmeLor.GSON.fromJson(object.get("waypoint"), Model.Waypoint.class));
                    message("Received a shared waypoint.");
                }
                case "terrain" -> {
                    int layer = object.get("layer").getAsInt();
                    // Shared terrain is kept only if the user opts in and the server allows it.
                    // Cave layers also need caves to be permitted.
                    if (settings.shareTerrain && terrain && (layer == Integer.MIN_VALUE || caves)) {
                        int[] colors = FenmeLor.GSON.fromJson(object.get("colors"), int[].class);
                        // Arrays of any other length are dropped without a message. Heights are
                        // stored only alongside accepted colors.
                        if (colors.length == 256) {
                            MapStore.Key key = new MapStore.Key(object.get("dimension").getAsString(),
                                    layer, object.get("x").getAsInt(), object.get("z").getAsInt());
                            MAP.put(key, colors);
                            if (object.has("heights")) {
                                int[] heights = FenmeLor.GSON.fromJson(object.get("heights"), int[].class);
                                if (heights.length == 256) MAP.putHeights(key, heights);
                            }
                        }
                    }
                }
                // Unknown message types are ignored.
                default -> {
                }
            }
        } catch (RuntimeException e) {
            FenmeLor.LOG.warn("Invalid map state", e);
        }
    }

    private ClientState() {
    }
}
