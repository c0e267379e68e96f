/*
 * Holds the shared data types and the chunk-coordinate arithmetic used across the mod. The records
 * are immutable, and the claim "with" methods return changed copies. The static helpers convert
 * block coordinates to chunk and local coordinates, pack a chunk pair into one long key, and bound
 * chunk coordinates and claim-area size.
 */
package dev.fenmelor;

import java.util.UUID;

public final class Model {
    private Model() {}

    public record Claim(String dimension, int x, int z, String owner, String name, int color, boolean loaded, boolean visitors, boolean pvp, boolean allies) {
        /**
         * Nine-argument form that leaves allies set to false.
         */
        public Claim(String dimension, int x, int z, String owner, String name, int color, boolean loaded, boolean visitors, boolean pvp) {
            this(dimension, x, z, owner, name, color, loaded, visitors, pvp, false);
        }

        public Claim loading(boolean value) {
            return new Claim(dimension, x, z, owner, name, color, value, visitors, pvp, allies);
        }

        public Claim permissions(boolean access, boolean combat) {
            return new Claim(dimension, x, z, owner, name, color, loaded, access, combat, allies);
        }

        public Claim allied(boolean value) {
            return new Claim(dimension, x, z, owner, name, color, loaded, visitors, pvp, value);
        }
    }

    public record Waypoint(String id, String name, String dimension, int x, int y, int z, int color, String category, String icon, boolean minimap, boolean worldmap, boolean hud, boolean temporary) {
        public static Waypoint create(String name, String dimension, int x, int y, int z, int color, String category) {
            // New waypoints get a random UUID id, the "diamond" icon, display on minimap, world
            // map and HUD, and are not temporary.
            return new Waypoint(UUID.randomUUID().toString(), name, dimension, x, y, z, color, category, "diamond", true, true, true, false);
        }
    }

    public record Marker(String name, String dimension, double x, double y, double z, int color, String kind) {}

    // Chunk coordinates inside the +/-30,000,000 block world border.
    public static boolean validChunk(int value) {
        // -30000000 / 16 is -1875000, so valid chunks run from -1875000 to 1874999.
        return value >= -30000000 / 16 && value <= 30000000 / 16 - 1;
    }

    // Packs x into the low and z into the high 32 bits.
    public static long chunkKey(int x, int z) {
        // Masking stops a negative x from sign-extending into z's half; chunkKey(-1, 2) is
        // 0x00000002ffffffff.
        return ((long) x & 0xffffffffL) | (((long) z & 0xffffffffL) << 32);
    }

    /**
     * Inverse of chunkKey: the cast keeps the low 32 bits, so x = -1 comes back intact.
     */
    public static int chunkX(long key) {
        return (int) key;
    }

    public static int chunkZ(long key) {
        return (int) (key >>> 32);
    }

    public static int chunkAt(int coordinate) {
        // floorDiv rounds toward negative infinity, so block -1 is in chunk -1 rather than 0.
        return Math.floorDiv(coordinate, 16);
    }

    public static int localAt(int coordinate) {
        // Block -1 gives 15, its offset within chunk -1.
        return Math.floorMod(coordinate, 16);
    }

    /**
     * Corners may come in either order, and long math prevents overflow. For example, chunks 0..7
     * by 0..7 make 64 chunks, which is allowed, while 0..8 by 0..7 makes 72, which is rejected.
     */
    public static boolean validArea(int x1, int z1, int x2, int z2) {
        return validChunk(x1) && validChunk(z1) && validChunk(x2) && validChunk(z2)
                && (Math.abs((long) x2 - x1) + 1L) * (Math.abs((long) z2 - z1) + 1L) <= 64L;
    }
}
