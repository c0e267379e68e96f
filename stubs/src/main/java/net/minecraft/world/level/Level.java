// Stand-in for Minecraft 1.21.1's Level: a flat world whose changed blocks are stored, written from this project's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_end"));

    private final ResourceKey<Level> dimension;
    private final DimensionType type;
    private final WorldBorder border = new WorldBorder();
    /** Blocks that differ from the flat ground, by position. */
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Keys of the loaded chunks (x in the low, z in the high 32 bits). */
    public final Set<Long> loaded = new HashSet<>();
    public final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.type = dimension == OVERWORLD ? new DimensionType(false, -64, 384) : new DimensionType(dimension == NETHER, 0, 256);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return type; }
    public WorldBorder getWorldBorder() { return border; }
    public int getMinBuildHeight() { return type.minY(); }
    public int getMaxBuildHeight() { return type.minY() + type.height(); }

    /** The flat ground: bedrock, stone and grass in the overworld; netherrack with a roof in the nether; end stone in the end. */
    public BlockState ground(int y) {
        if (y < getMinBuildHeight() || y >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        if (y == getMinBuildHeight() || dimension == NETHER && y == 127) return Blocks.BEDROCK.defaultBlockState();
        if (dimension == OVERWORLD) return (y < 63 ? Blocks.STONE : y == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
        if (dimension == NETHER) return (y < 32 || y > 123 && y < 127 ? Blocks.NETHERRACK : Blocks.AIR).defaultBlockState();
        return (y < 49 ? Blocks.END_STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Answers any position from the changed-block map or the flat ground without checking chunks,
     * unlike Minecraft, which reads the chunk.
     */
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState changed = blocks.get(pos);
        return changed != null ? changed : ground(pos.getY());
    }

    /**
     * Always returns true and stores blocks outside the build height, where Minecraft returns
     * false for those and for an unchanged state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state == ground(pos.getY())) blocks.remove(pos); else blocks.put(pos.immutable(), state);
        blockChanged(pos.immutable(), old, state, flags);
        return true;
    }

    protected void blockChanged(BlockPos pos, BlockState old, BlockState state, int flags) {}

    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(cursor.set(x, y, z));
            // Water never counts here, while Minecraft's MOTION_BLOCKING_NO_LEAVES counts fluids
            // and skips all leaves, not just oak.
            if (!state.isAir() && (type == Heightmap.Types.WORLD_SURFACE || state.canOcclude() && !state.is(Blocks.OAK_LEAVES))) return y + 1;
        }
        return getMinBuildHeight();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        String name = dimension == OVERWORLD ? "plains" : dimension == NETHER ? "nether_wastes" : "the_end";
        return new Holder<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(name)), new Biome());
    }

    public static long chunkKey(int x, int z) { return ((long) x & 0xffffffffL) | ((long) z << 32); }

    public boolean hasChunkAt(BlockPos pos) { return loaded.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4)); }

    public Level getChunkSource() { return this; }

    /**
     * The load flag is ignored, so an unloaded chunk gives null even when load is true.
     */
    public LevelChunk getChunk(int x, int z, boolean load) { return loaded.contains(chunkKey(x, z)) ? new LevelChunk(this, new ChunkPos(x, z)) : null; }
}
