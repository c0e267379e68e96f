// Stand-in for Minecraft 1.21.1's DeltaTracker, written from this project's calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = () -> 1F;

    float getGameTimeDeltaPartialTick();
}
