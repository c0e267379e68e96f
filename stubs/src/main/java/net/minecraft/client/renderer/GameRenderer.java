// Stand-in for Minecraft 1.21.1's GameRenderer, written from this project's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    public Camera getMainCamera() { return camera; }
}
