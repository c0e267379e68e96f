// Stand-in for Minecraft 1.21.1's KeyMapping: presses are counted and consumed, written from this project's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name, category;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this.name = name; this.category = category; }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public void click() { clicks++; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
