// Stand-in for Minecraft 1.21.1 (DynamicTexture: an image blits read directly), written from this project's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private final NativeImage pixels;

    public DynamicTexture(int width, int height, boolean useCalloc) { pixels = new NativeImage(width, height, useCalloc); }
    public NativeImage getPixels() { return pixels; }
    // Blits read the pixels themselves, so there is nothing to upload.
    public void upload() {}
}
