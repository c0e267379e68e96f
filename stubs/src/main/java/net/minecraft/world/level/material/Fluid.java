// Stand-in for Minecraft 1.21.1's Fluid, written from this project's calls.
package net.minecraft.world.level.material;

public class Fluid {
    final String name;
    private final FluidState state = new FluidState(this);

    public Fluid(String name) { this.name = name; }

    public FluidState defaultFluidState() { return state; }
}
