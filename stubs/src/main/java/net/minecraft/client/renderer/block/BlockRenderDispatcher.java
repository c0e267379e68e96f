// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher. There is no block art here, so each block's texture is made from its
// map colour with a fixed per-pixel grain (grey for tinted blocks, as the game's grass and leaves textures are), written from this project's calls.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new SpriteContents(ResourceLocation.parse("missingno"), 16, 16), new int[256]);
    private final Map<Block, BakedModel> models = new HashMap<>();

    public static boolean tinted(Block block) { return block == Blocks.GRASS_BLOCK || block == Blocks.OAK_LEAVES; }

    public BakedModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state.getBlock(), block -> {
            if (state.isAir()) return new BakedModel(List.of(), MISSING);
            int base = tinted(block) ? 0xA0A0A0 : block.color.col;
            int[] pixels = new int[256];
            for (int i = 0; i < 256; i++) {
                int grain = 80 + Math.floorMod(i * 7919 + (i / 16) * 104729, 41);
                int r = Math.min(255, (base >> 16 & 255) * grain / 100), g = Math.min(255, (base >> 8 & 255) * grain / 100), b = Math.min(255, (base & 255) * grain / 100);
                pixels[i] = 0xFF000000 | b << 16 | g << 8 | r;
            }
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()), 16, 16), pixels);
            return new BakedModel(List.of(new BakedQuad(sprite, Direction.UP, tinted(block) ? 0 : -1)), sprite);
        });
    }
}
