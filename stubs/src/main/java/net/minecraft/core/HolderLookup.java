// Stand-in for Minecraft 1.21.1's HolderLookup: the registries handed to saved data, written from this project's calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
