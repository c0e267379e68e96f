// Stand-in for Minecraft 1.21.1's BakedQuad, written from this project's calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(TextureAtlasSprite getSprite, Direction getDirection, int getTintIndex) {
    public boolean isTinted() { return getTintIndex != -1; }
}
