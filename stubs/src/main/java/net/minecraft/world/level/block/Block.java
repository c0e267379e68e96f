// Stand-in for Minecraft 1.21.1's Block: an id, a map colour and whether it is a full opaque cube, written from this project's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class Block {
    public final MapColor color;
    public final boolean solid;
    private final BlockState state;

    public Block(String id, int color, boolean solid, Fluid fluid) {
        this.color = new MapColor(color);
        this.solid = solid;
        this.state = new BlockState(this, fluid.defaultFluidState());
        BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), this);
    }

    public Block(String id, int color, boolean solid) { this(id, color, solid, Fluids.EMPTY); }

    public BlockState defaultBlockState() { return state; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
