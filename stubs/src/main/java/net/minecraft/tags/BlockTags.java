// Stand-in for Minecraft 1.21.1's block tags, written from this project's calls.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = new TagKey<>(ResourceLocation.parse("leaves"), Set.of("minecraft:oak_leaves"));

    private BlockTags() {}
}
