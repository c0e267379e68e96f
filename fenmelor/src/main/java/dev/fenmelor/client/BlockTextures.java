/*
 * Turns a block's item texture into a per-block colour modulator for map pixels. `apply` looks up
 * the block by its index in the caller's name list and builds the texture on first use. `build`
 * reduces the block's sprite to a 16×16 ARGB grid plus alpha-weighted channel averages. Results,
 * including failures, stay in `cache` until `clear()` discards them all.
 */
package dev.fenmelor.client;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class BlockTextures {
    /**
     * One texture is 256 texels in row-major order (y*16+x). Averages start at 1 so division never
     * hits zero.
     */
    private static final class Texture {
        final int[] texels = new int[256];
        int averageRed = 1, averageGreen = 1, averageBlue = 1;
        boolean usable;
    }
    /**
     * Shared result for every block without a usable texture. It makes `apply` return the colour
     * unchanged.
     */
    private static final Texture NONE = new Texture();
    private static Texture[] cache = new Texture[512];

    public static void clear() { cache = new Texture[512]; }

    public static int apply(int id, List<String> names, int color, int u, int v) {
        // Grows to at least twice the old length, or to id+1 if that is larger: id 1500 with
        // length 512 gives 1501.
        if (id >= cache.length) cache = Arrays.copyOf(cache, Math.max(id + 1, cache.length * 2));
        Texture texture = cache[id];
        if (texture == null) { texture = build(names.get(id)); cache[id] = texture; }
        if (!texture.usable) return color;
        // Masking with 15 wraps any u or v, even a negative one, into the 16×16 grid.
        int texel = texture.texels[(v & 15) * 16 + (u & 15)];
        int alpha = texel >>> 24;
        // A mostly transparent texel darkens the colour to 60% per channel, e.g. red 200 becomes
        // 120.
        if (alpha < 128) return 0xFF000000 | ((color >> 16) & 255) * 6 / 10 << 16 | ((color >> 8) & 255) * 6 / 10 << 8 | (color & 255) * 6 / 10;
        // Scales each channel by texel over average: colour red 200, texel 150, average 100 gives
        // 300, capped to 255.
        int r = Math.min(255, ((color >> 16) & 255) * ((texel >> 16) & 255) / texture.averageRed);
        int g = Math.min(255, ((color >> 8) & 255) * ((texel >> 8) & 255) / texture.averageGreen);
        int b = Math.min(255, (color & 255) * (texel & 255) / texture.averageBlue);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static Texture build(String name) {
        try {
            var id = ResourceLocation.tryParse(name);
            if (id == null) return NONE;
            var block = BuiltInRegistries.BLOCK.getOptional(id);
            if (block.isEmpty()) return NONE;
            var sprite = TerrainPalette.sprite(block.get().defaultBlockState());
            // A missing sprite or the placeholder sprite counts as no texture.
            if (sprite == null || sprite.contents().name().getPath().equals("missingno")) return NONE;
            int width = sprite.contents().width(), height = sprite.contents().height();
            var texture = new Texture();
            long red = 0, green = 0, blue = 0, alpha = 0;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) {
                // Nearest-neighbour sampling of frame 0: with width 32, x=5 reads column 10.
                int pixel = sprite.getPixelRGBA(0, Math.min(width - 1, x * width / 16), Math.min(height - 1, y * height / 16));
                // The sprite pixel keeps red in the low byte and blue in bits 16–23, so it is
                // repacked here as ARGB.
                int a = pixel >>> 24, r = pixel & 255, g = (pixel >>> 8) & 255, b = (pixel >>> 16) & 255;
                texture.texels[y * 16 + x] = a << 24 | r << 16 | g << 8 | b;
                red += (long) r * a; green += (long) g * a; blue += (long) b * a; alpha += a;
            }
            // Rejects sprites whose total alpha is below half of 256 fully opaque texels.
            if (alpha < 255L * 128) return NONE;
            texture.averageRed = Math.max(1, (int) (red / alpha));
            texture.averageGreen = Math.max(1, (int) (green / alpha));
            texture.averageBlue = Math.max(1, (int) (blue / alpha));
            texture.usable = true;
            return texture;
        } catch (RuntimeException ignored) { return NONE; }
    }

    private BlockTextures() {}
}
