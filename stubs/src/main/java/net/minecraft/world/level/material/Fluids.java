// Stand-in for Minecraft 1.21.1's Fluids, written from this project's calls.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final FlowingFluid WATER = new FlowingFluid("water");
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid("flowing_water");

    private Fluids() {}
}
