// Stand-in for Minecraft 1.21.1's fluid tags, written from this project's calls.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = new TagKey<>(ResourceLocation.parse("water"), Set.of("water", "flowing_water"));

    private FluidTags() {}
}
