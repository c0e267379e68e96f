// Stand-in for Minecraft 1.21.1 (RenderTarget: the window's image), written from this project's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

public class RenderTarget {
    public final int width, height;
    public final NativeImage image;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; image = new NativeImage(width, height, false); }
}
