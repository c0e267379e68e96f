// Stand-in for Minecraft 1.21.1's HitResult, written from this project's calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK }

    public abstract Type getType();
}
