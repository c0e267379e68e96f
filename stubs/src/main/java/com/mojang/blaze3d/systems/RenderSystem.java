// Stand-in for Minecraft 1.21.1 (RenderSystem), written from this project's calls.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    // GuiGraphics always blends into the screen image, so switching blending is a no-op.
    public static void enableBlend() {}
    public static void disableBlend() {}
    private RenderSystem() {}
}
