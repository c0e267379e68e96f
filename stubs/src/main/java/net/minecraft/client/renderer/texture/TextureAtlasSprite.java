// Stand-in for Minecraft 1.21.1's TextureAtlasSprite: a block texture as a pixel array, written from this project's calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    /** ABGR, as the game's images keep them. */
    private final int[] pixels;

    public TextureAtlasSprite(SpriteContents contents, int[] pixels) { this.contents = contents; this.pixels = pixels; }

    public SpriteContents contents() { return contents; }
    public int getPixelRGBA(int frame, int x, int y) { return pixels[y * contents.width() + x]; }
}
