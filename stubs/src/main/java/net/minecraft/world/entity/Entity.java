// Stand-in for Minecraft 1.21.1's Entity: a position in a level, written from this project's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    protected double x, y, z;
    protected float yRot, xRot;
    public boolean invisible;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isInvisible() { return invisible; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return true; }
    public double distanceToSqr(Entity other) { return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The first non-air block along the view from the eyes, within distance; fluids count only when asked for. Else a miss at the end of the view. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        BlockPos last = blockPosition().above(), pos = last;
        for (double step = 0; step <= distance; step += 0.05) {
            // Samples the ray every 0.05 blocks from eye height 1.62 and counts any non-air block
            // as a full cube; the game clips the exact ray against block shapes.
            pos = BlockPos.containing(x + dx * step, y + 1.62 + dy * step, z + dz * step);
            var state = level.getBlockState(pos);
            if (!state.isAir() && (fluids || state.getFluidState().isEmpty())) {
                Direction face = Direction.UP;
                // The face is the side toward the previous sample's block, or UP if that block is
                // not adjacent; the game uses the side the ray enters.
                for (Direction direction : Direction.values()) if (pos.relative(direction).equals(last)) face = direction;
                return new BlockHitResult(pos, face, HitResult.Type.BLOCK);
            }
            last = pos;
        }
        return new BlockHitResult(pos, Direction.UP, HitResult.Type.MISS);
    }
}
