// Stand-in for Minecraft 1.21.1's TagKey: a tag with its members' ids, written from this project's calls.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<String> members) {}
