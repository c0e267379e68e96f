// Stand-in for Minecraft 1.21.1's FluidState, written from this project's calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean is(TagKey<Fluid> tag) { return tag.members().contains(fluid.name); }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
}
