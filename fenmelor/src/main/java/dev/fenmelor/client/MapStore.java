package dev.fenmelor.client;

import dev.fenmelor.FenmeLor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Terrain tiles of one world per dimension, layer and chunk: 256 columns (z * 16 + x) of ARGB
 * colour (0 unmapped), height and block id. Ids index names, which never shrinks, as
 * BlockTextures caches by id for the whole game.
 */
public final class MapStore {
    /** Layer Integer.MIN_VALUE is the surface; any other is the cave slice layer..layer + 15. */
    public record Key(String dimension, int layer, int x, int z) {}

    private static final class Tile { final int[] colors = new int[256], heights = new int[256], blocks = new int[256]; { Arrays.fill(blocks, -1); } }

    /** A null value marks a tile missing on disk, so each file is read at most once. */
    private final Map<Key, Tile> tiles = new HashMap<>();
    private final Set<Key> dirty = new HashSet<>();
    /** Queued chunks, oldest first; their layer is unused, scanPending picks it. */
    private final LinkedHashSet<Key> pending = new LinkedHashSet<>();
    private final List<String> names = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private Path root;
    public int revision;

    /** Keeps letters, digits, '_' and '-': "127.0.0.1:w" gives "127_0_0_1_w", never "..". */
    private static String safe(String name) { return name.replaceAll("[^A-Za-z0-9_-]", "_"); }

    public void open(String world) { close(); root = FMLPaths.GAMEDIR.get().resolve("fenmelor").resolve(safe(world)); }
    public void close() { flush(); tiles.clear(); pending.clear(); root = null; revision++; }
    public Path root() { return root; }

    private static String dimension(ClientLevel level) { return level.dimension().location().toString(); }
    public void enqueue(ClientLevel level, int x, int z) { pending.add(new Key(dimension(level), 0, x, z)); }
    public void forget(ClientLevel level, int x, int z) { pending.remove(new Key(dimension(level), 0, x, z)); }
    /** The changed chunk, then those within updateRadius, jump the queue, so the change shows within a few ticks. */
    public void enqueueNear(ClientLevel level, int x, int z) {
        int r = ClientState.settings.updateRadius;
        for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) pending.addFirst(new Key(dimension(level), 0, x + dx, z + dz));
        pending.addFirst(new Key(dimension(level), 0, x, z));
    }
    public int pendingCount() { return pending.size(); }

    /** Entries of another dimension or of chunks unloaded since are dropped on the way. */
    public Key scanPending(ClientLevel level) {
        for (Key next, key; !pending.isEmpty(); )
            if ((next = pending.removeFirst()).dimension().equals(dimension(level)) && (key = scan(level, next.x(), next.z(), ClientState.layer())) != null) return key;
        return null;
    }

    public Key scan(ClientLevel level, int x, int z, int layer) {
        if (level.getChunkSource().getChunk(x, z, false) == null) return null;
        Key key = new Key(dimension(level), layer, x, z);
        Tile tile = new Tile();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int min = level.getMinBuildHeight();
        for (int i = 0; i < 256; i++) {
            int bx = x * 16 + (i & 15), bz = z * 16 + (i >> 4), y = min - 1;
            if (layer == Integer.MIN_VALUE) y = level.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz) - 1;
            else {
                // Cave floor: from the slice top down, the first non-air block under air is what a
                // player in the slice stands on, in layer - 1..layer + 14 (feet in the slice). A
                // column solid or open all through has no floor and stays unmapped.
                boolean air = level.getBlockState(pos.set(bx, layer + 15, bz)).isAir();
                for (int fy = layer + 14; fy >= Math.max(layer - 1, min); fy--) {
                    boolean here = level.getBlockState(pos.set(bx, fy, bz)).isAir();
                    if (air && !here) { y = fy; break; }
                    air = here;
                }
            }
            // An empty column (below the build height) stays unmapped.
            if (y < min) continue;
            BlockState state = level.getBlockState(pos.set(bx, y, bz));
            tile.colors[i] = 0xFF000000 | TerrainPalette.color(state, level, pos);
            tile.heights[i] = y;
            tile.blocks[i] = id(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        }
        // A rescan finding the same columns is no change: nothing is redrawn or rewritten.
        Tile old = get(key);
        if (old == null || !Arrays.equals(old.colors, tile.colors) || !Arrays.equals(old.heights, tile.heights) || !Arrays.equals(old.blocks, tile.blocks)) {
            tiles.put(key, tile);
            dirty.add(key);
            revision++;
        }
        return key;
    }

    public int[] tile(Key key) { return get(key).colors; }
    public int[] heights(Key key) { return get(key).heights; }

    /** Shared tiles name no blocks: a column whose colour changes loses its block (-1, no texture). */
    public void put(Key key, int[] colors) {
        Tile tile = make(key);
        for (int i = 0; i < 256; i++) {
            int color = colors[i] == 0 ? 0 : colors[i] | 0xFF000000;
            if (color != tile.colors[i]) { tile.colors[i] = color; tile.blocks[i] = -1; }
        }
        dirty.add(key);
        revision++;
    }

    public void putHeights(Key key, int[] heights) {
        System.arraycopy(heights, 0, make(key).heights, 0, 256);
        dirty.add(key);
        revision++;
    }

    private Tile make(Key key) {
        Tile tile = get(key);
        if (tile == null) tiles.put(key, tile = new Tile());
        return tile;
    }

    private int id(String name) {
        return ids.computeIfAbsent(name, n -> { names.add(n); return names.size() - 1; });
    }

    private Tile get(Key key) {
        if (tiles.containsKey(key)) return tiles.get(key);
        Tile tile = load(key);
        tiles.put(key, tile);
        return tile;
    }

    /** root/dimension/layer/x_z.bin, layer "surface" or the slice's lowest Y: minecraft_overworld/-16/3_-2.bin. */
    private Path file(Key key) {
        return root.resolve(safe(key.dimension())).resolve(key.layer() == Integer.MIN_VALUE ? "surface" : String.valueOf(key.layer())).resolve(key.x() + "_" + key.z() + ".bin");
    }

    /** GZIP of 256 columns: int colour, int height, block name (UTF, "" for none); names, as ids differ per session. */
    public void flush() {
        if (root != null) for (Key key : dirty) {
            Tile tile = tiles.get(key);
            if (tile != null) try {
                Files.createDirectories(file(key).getParent());
                try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file(key))))) {
                    for (int i = 0; i < 256; i++) { out.writeInt(tile.colors[i]); out.writeInt(tile.heights[i]); out.writeUTF(tile.blocks[i] < 0 ? "" : names.get(tile.blocks[i])); }
                }
            } catch (IOException e) { FenmeLor.LOG.warn("Could not save map tile {}", key, e); }
        }
        dirty.clear();
    }

    private Tile load(Key key) {
        if (root == null || !Files.exists(file(key))) return null;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file(key))))) {
            Tile tile = new Tile();
            for (int i = 0; i < 256; i++) { tile.colors[i] = in.readInt(); tile.heights[i] = in.readInt(); String name = in.readUTF(); tile.blocks[i] = name.isEmpty() ? -1 : id(name); }
            return tile;
        } catch (IOException e) {
            // A damaged file counts as missing; the next scan replaces it.
            FenmeLor.LOG.warn("Could not load map tile {}", key, e);
            return null;
        }
    }

    /** One block column's stored colour, unshaded; 0 while unmapped. */
    public int sample(String dimension, int layer, int x, int z) {
        Tile tile = get(new Key(dimension, layer, x >> 4, z >> 4));
        return tile == null ? 0 : tile.colors[(z & 15) * 16 + (x & 15)];
    }

    public Sampler sampler(String dimension, int layer) { return new Sampler(dimension, layer); }

    /** Colours of one dimension and layer for one image; holds the last tile it read. */
    public final class Sampler {
        private final String dimension;
        private final int layer, view = ClientState.settings.terrainView;
        private int tileX = Integer.MIN_VALUE, tileZ;
        private Tile last;

        private Sampler(String dimension, int layer) { this.dimension = dimension; this.layer = layer; }

        private Tile at(int x, int z) {
            if (x != tileX || z != tileZ) { last = get(new Key(dimension, layer, x, z)); tileX = x; tileZ = z; }
            return last;
        }

        /** A neighbour's height, or the fallback where unmapped, so map edges stay unshaded. */
        private int height(int x, int z, int fallback) {
            Tile tile = at(x >> 4, z >> 4);
            int i = (z & 15) * 16 + (x & 15);
            return tile == null || tile.colors[i] == 0 ? fallback : tile.heights[i];
        }

        public int color(double wx, double wz, boolean images) {
            int x = (int) Math.floor(wx), z = (int) Math.floor(wz);
            Tile tile = at(x >> 4, z >> 4);
            int i = (z & 15) * 16 + (x & 15);
            if (tile == null || tile.colors[i] == 0) return 0;
            int color = tile.colors[i], block = tile.blocks[i], h = tile.heights[i];
            // The texel is picked by the position inside the block, so zoomed-in pixels show the
            // texture: 0.5 blocks into x gives u = 8.
            if (images && block >= 0) color = BlockTextures.apply(block, names, color, (int) ((wx - x) * 16), (int) ((wz - z) * 16));
            int west = height(x - 1, z, h), north = height(x, z - 1, h);
            // Relief: lit from the north-west, 7% brighter per block above those neighbours and
            // darker per block below, capped at 5 blocks (65% to 135%).
            double relief = 1 + Math.clamp(2 * h - west - north, -5, 5) * 0.07;
            return switch (view) {
                // Topography: a line where a neighbour lies in another 8-block band, darker across
                // a 32-block band; between lines, bands cycle through 88% to 106% brightness.
                case 1 -> {
                    int band = h >> 3, low = Math.min(h, Math.min(west, north)), high = Math.max(h, Math.max(west, north));
                    double f = low >> 5 != high >> 5 ? 0.45 : band != west >> 3 || band != north >> 3 ? 0.65 : 0.88 + 0.06 * (band & 3);
                    yield scale(color, f, f, f);
                }
                // Night: the relief darkened to about 40%, blue kept a little brighter.
                case 2 -> scale(color, relief * 0.35, relief * 0.4, relief * 0.55);
                default -> scale(color, relief, relief, relief);
            };
        }
    }

    private static int scale(int color, double r, double g, double b) {
        return 0xFF000000 | Math.min(255, (int) ((color >> 16 & 255) * r)) << 16 | Math.min(255, (int) ((color >> 8 & 255) * g)) << 8 | Math.min(255, (int) ((color & 255) * b));
    }
}
