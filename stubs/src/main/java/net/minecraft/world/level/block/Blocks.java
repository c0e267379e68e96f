// Stand-in for Minecraft 1.21.1's Blocks: the few blocks of the flat stand-in world, written from this project's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block("air", 0, false);
    public static final Block STONE = new Block("stone", 0x707070, true);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0x7FB238, true);
    public static final Block DIRT = new Block("dirt", 0x976D4D, true);
    public static final Block BEDROCK = new Block("bedrock", 0x575757, true);
    public static final Block FARMLAND = new Block("farmland", 0x976D4D, false);
    public static final Block POPPY = new Block("poppy", 0x007C00, false);
    /**
     * Marked solid, so canOcclude is true, although leaves in Minecraft do not occlude.
     */
    public static final Block OAK_LEAVES = new Block("oak_leaves", 0x007C00, true);
    public static final Block RED_CONCRETE = new Block("red_concrete", 0x993333, true);
    public static final Block NETHERRACK = new Block("netherrack", 0x700200, true);
    public static final Block END_STONE = new Block("end_stone", 0xF7E9A3, true);
    public static final Block WATER = new Block("water", 0x4040FF, false, Fluids.WATER);

    private Blocks() {}
}
