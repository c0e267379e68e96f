// Stand-in for Minecraft 1.21.1 (NativeImage: ABGR pixels in an int array), written from this project's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) { this.width = width; this.height = height; pixels = new int[width * height]; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    // ABGR and ARGB differ by the red and blue bytes only, so one swap converts either way.
    private static int swap(int c) { return c & 0xFF00FF00 | c >> 16 & 0xFF | (c & 0xFF) << 16; }

    public static NativeImage read(InputStream in) throws IOException {
        try (in) {
            BufferedImage source = ImageIO.read(in);
            NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
            for (int i = 0; i < image.pixels.length; i++) image.pixels[i] = swap(source.getRGB(i % image.width, i / image.width));
            return image;
        }
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) out.setRGB(i % width, i / width, swap(pixels[i]));
        ImageIO.write(out, "png", file);
    }
}
