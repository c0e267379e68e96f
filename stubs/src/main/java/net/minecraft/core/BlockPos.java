// Stand-in for Minecraft 1.21.1's BlockPos, written from this project's calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos relative(Direction direction) { return offset(direction.x, direction.y, direction.z); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos west() { return offset(-1, 0, 0); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos atY(int newY) { return new BlockPos(x, newY, z); }
    public BlockPos immutable() { return new BlockPos(x, y, z); }
    public double distToCenterSqr(Vec3 position) {
        double dx = x + 0.5 - position.x, dy = y + 0.5 - position.y, dz = z + 0.5 - position.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object other) { return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x * 961; }
    /**
     * Gives "x, y, z", like the game's toShortString; the game's own toString gives the form
     * BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return x + ", " + y + ", " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
