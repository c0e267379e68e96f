// Stand-in for Minecraft 1.21.1's SpriteContents, written from this project's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name, int width, int height) {}
