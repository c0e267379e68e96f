// Stand-in for Minecraft 1.21.1's LayeredDraw, written from this project's calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public final class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }

    private LayeredDraw() {}
}
