// Stand-in for Minecraft 1.21.1's Options, written from this project's calls.
package net.minecraft.client;

public class Options {
    /**
     * Unlike the game, the GUI scale starts at 2, not 0 (automatic).
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(8), simulationDistance = new OptionInstance<>(8), guiScale = new OptionInstance<>(2), fov = new OptionInstance<>(70);
    public boolean hideGui;

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> simulationDistance() { return simulationDistance; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<Integer> fov() { return fov; }
}
