/*
 * Turns a block state into one RGB map color. Water uses the biome's water color. Other states
 * take the alpha-weighted average of their upward-facing texture, multiplied by the block's tint
 * when that quad is tinted, and fall back to the block's map color when no usable texture exists.
 * Results are cached per state and per sprite in identity maps, and clear empties both along with
 * the block texture cache.
 */
package dev.fenmelor.client;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class TerrainPalette {
    /**
     * An rgb of −1 marks a state with no usable texture, and a tint of −1 means there is no tint
     * index to apply.
     */
    private record Material(int rgb, int tint) {}

    private static final Map<BlockState, Material> MATERIALS = new IdentityHashMap<>();
    private static final Map<TextureAtlasSprite, Integer> SPRITES = new IdentityHashMap<>();

    public static void clear() {
        MATERIALS.clear();
        SPRITES.clear();
        BlockTextures.clear();
    }

    public static int color(BlockState state, ClientLevel level, BlockPos pos) {
        if (state.getFluidState().is(FluidTags.WATER)) {
            return BiomeColors.getAverageWaterColor(level, pos);
        }
        Material material = MATERIALS.computeIfAbsent(state, TerrainPalette::resolve);
        int rgb = material.rgb;
        // With no texture average, the map color is used, with a fixed color substituted when it
        // is 0.
        if (rgb < 0) {
            rgb = state.getMapColor(level, pos).col;
            return rgb == 0 ? 0x65665B : rgb;
        }
        if (material.tint >= 0) {
            int tint = Minecraft.getInstance().getBlockColors().getColor(state, level, pos, material.tint);
            // A result of −1 from the block colors means no tint applies, so the texture average
            // is kept.
            if (tint != -1) {
                rgb = multiply(rgb, tint);
            }
        }
        return rgb;
    }

    static TextureAtlasSprite sprite(BlockState state) {
        try {
            BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
            // A fixed seed makes models with random variants return the same quads on every
            // lookup. Reseeding before the second query gives it the same start.
            RandomSource random = RandomSource.create(42L);
            List<BakedQuad> quads = model.getQuads(state, Direction.UP, random);
            if (quads.isEmpty()) {
                random.setSeed(42L);
                quads = model.getQuads(state, null, random).stream()
                        .filter(q -> q.getDirection() == Direction.UP).toList();
            }
            // Falls back to the particle sprite when no face points up. Any runtime failure yields
            // null.
            return quads.isEmpty() ? model.getParticleIcon() : quads.getFirst().getSprite();
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static Material resolve(BlockState state) {
        try {
            BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
            RandomSource random = RandomSource.create(42L);
            List<BakedQuad> quads = model.getQuads(state, Direction.UP, random);
            if (quads.isEmpty()) {
                random.setSeed(42L);
                quads = model.getQuads(state, null, random).stream()
                        .filter(q -> q.getDirection() == Direction.UP)
                        .toList();
            }
            if (!quads.isEmpty()) {
                BakedQuad quad = quads.getFirst();
                return new Material(average(quad.getSprite()), quad.isTinted() ? quad.getTintIndex() : -1);
            }
            // Without an upward quad, the particle sprite is averaged and tint index 0 is
            // requested.
            return new Material(average(model.getParticleIcon()), 0);
        } catch (RuntimeException exception) {
            return new Material(-1, -1);
        }
    }

    private static int average(TextureAtlasSprite sprite) {
        return SPRITES.computeIfAbsent(sprite, s -> {
            if (s.contents().name().getPath().equals("missingno")) {
                return -1;
            }
            long red = 0;
            long green = 0;
            long blue = 0;
            long weight = 0;
            int w = s.contents().width();
            int h = s.contents().height();
            // Samples about 16 points per axis at most. A 64 px side steps by (64 + 15) / 16 = 4,
            // a 16 px side by 1. Only frame 0 is read.
            for (int y = 0; y < h; y += Math.max(1, (h + 15) / 16)) {
                for (int x = 0; x < w; x += Math.max(1, (w + 15) / 16)) {
                    int pixel = s.getPixelRGBA(0, x, y);
                    // Each channel is weighted by alpha, so transparent pixels add nothing, and an
                    // all-transparent sprite yields −1. Red is read from the low byte and blue
                    // from bits 16–23, then repacked as 0xRRGGBB.
                    int alpha = pixel >>> 24;
                    red += (long) (pixel & 0xff) * alpha;
                    green += (long) (pixel >>> 8 & 0xff) * alpha;
                    blue += (long) (pixel >>> 16 & 0xff) * alpha;
                    weight += alpha;
                }
            }
            return weight == 0 ? -1
                    : (int) (red / weight) << 16 | (int) (green / weight) << 8 | (int) (blue / weight);
        });
    }

    /**
     * Takes the per-channel product scaled back to 0–255 and drops alpha. For example, 0xFF8000 by
     * 0x80FF80 gives 0x808000.
     */
    static int multiply(int color, int tint) {
        return (color >>> 16 & 0xff) * (tint >>> 16 & 0xff) / 255 << 16
                | (color >>> 8 & 0xff) * (tint >>> 8 & 0xff) / 255 << 8
                | (color & 0xff) * (tint & 0xff) / 255;
    }

    private TerrainPalette() {
    }
}
