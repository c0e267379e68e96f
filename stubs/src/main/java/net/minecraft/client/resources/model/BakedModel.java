// Stand-in for Minecraft 1.21.1's BakedModel: one top face for a solid block, written from this project's calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public record BakedModel(List<BakedQuad> quads, TextureAtlasSprite getParticleIcon) {
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return quads.stream().filter(quad -> quad.getDirection() == side).toList();
    }
}
