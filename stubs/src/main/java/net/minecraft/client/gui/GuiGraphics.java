// Stand-in for Minecraft 1.21.1 (GuiGraphics: draws into the screen image in software), written from this project's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private interface Shader { int color(double u, double v); }
    private final NativeImage target;
    private final int scale;
    private final PoseStack pose = new PoseStack();
    private float red = 1, green = 1, blue = 1, alpha = 1;
    private int clipX1, clipY1, clipX2, clipY2;

    public GuiGraphics(NativeImage target, int guiScale) { this.target = target; scale = guiScale; disableScissor(); }

    public int guiWidth() { return target.getWidth() / scale; }
    public int guiHeight() { return target.getHeight() / scale; }
    public PoseStack pose() { return pose; }
    /**
     * Here only textured draws are tinted; in the game this colour multiplies fills and text as
     * well.
     */
    public void setColor(float red, float green, float blue, float alpha) { this.red = red; this.green = green; this.blue = blue; this.alpha = alpha; }
    /**
     * Sets a single clip rectangle that replaces any earlier one, and disableScissor clears it;
     * the game keeps a stack, intersecting each new rectangle with the one below and popping back
     * to it.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { clipX1 = x1 * scale; clipY1 = y1 * scale; clipX2 = x2 * scale; clipY2 = y2 * scale; }
    public void disableScissor() { clipX1 = clipY1 = 0; clipX2 = target.getWidth(); clipY2 = target.getHeight(); }

    public void fill(int x1, int y1, int x2, int y2, int color) { int c = abgr(color); quad(x1, y1, x2, y2, (u, v) -> c); }
    public void hLine(int x1, int x2, int y, int color) { fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color); fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color); fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }
    // Top colour to bottom colour, each channel mixed linearly.
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int a = abgr(colorFrom), b = abgr(colorTo);
        quad(x1, y1, x2, y2, (u, v) -> {
            int out = 0;
            for (int s = 0; s < 32; s += 8) out |= (int) Math.round((a >>> s & 255) * (1 - v) + (b >>> s & 255) * v) << s;
            return out;
        });
    }

    // The region (u, v, uWidth, vHeight) of a texture measured as textureWidth x textureHeight, stretched over width x height.
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        texture(texture, x, y, width, height, u / textureWidth, v / textureHeight, (u + uWidth) / textureWidth, (v + vHeight) / textureHeight);
    }
    /**
     * The whole file is stretched over the area; the game's sprite scaling (tile or nine-slice) is
     * not read.
     */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        texture(ResourceLocation.fromNamespaceAndPath(sprite.getNamespace(), "textures/gui/sprites/" + sprite.getPath() + ".png"), x, y, width, height, 0, 0, 1, 1);
    }
    private void texture(ResourceLocation id, int x, int y, int width, int height, float u1, float v1, float u2, float v2) {
        NativeImage image = Minecraft.getInstance().getTextureManager().image(id);
        int w = image.getWidth(), h = image.getHeight();
        // setColor multiplies the texels; in ABGR red is the low byte.
        float r = red, g = green, b = blue, a = alpha;
        quad(x, y, x + width, y + height, (u, v) -> {
            int c = image.getPixelRGBA(Math.clamp((long) ((u1 + (u2 - u1) * u) * w), 0, w - 1), Math.clamp((long) ((v1 + (v2 - v1) * v) * h), 0, h - 1));
            return (int) ((c >>> 24) * a) << 24 | (int) ((c >> 16 & 255) * b) << 16 | (int) ((c >> 8 & 255) * g) << 8 | (int) ((c & 255) * r);
        });
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // A colour given without alpha is drawn opaque. The shadow is a quarter as bright, one pixel down and right.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) glyphs(font, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        glyphs(font, text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    private void glyphs(Font font, String text, int x, int y, int color) {
        int c = abgr(color) & 0xFFFFFF, a = color >>> 24, cell = 6 * scale, rows = 9 * scale;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') continue;
            int[] mask = font.glyph(text.charAt(i), scale);
            quad(x + i * 6, y, x + i * 6 + 6, y + 9, (u, v) -> (mask[(int) (v * rows) * cell + (int) (u * cell)] >>> 24) * a / 255 << 24 | c);
        }
    }

    private static int abgr(int argb) { return argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16; }

    // Covers the rectangle between two GUI corners, moved by the pose and scaled to the image: every image pixel inside the
    // scissor whose centre maps back into the rectangle gets the shader's ABGR colour at its place (u and v from 0 to 1).
    private void quad(float x1, float y1, float x2, float y2, Shader shader) {
        float left = Math.min(x1, x2), top = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        if (w == 0 || h == 0) return;
        Matrix4f toImage = new Matrix4f().scaling(scale).mul(pose.last().pose()), back = toImage.invertAffine(new Matrix4f());
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector3f p = toImage.transformPosition(new Vector3f(i % 2 == 0 ? left : left + w, i < 2 ? top : top + h, 0));
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
        int fromX = Math.max(Math.max(clipX1, 0), (int) Math.floor(minX)), toX = Math.min(Math.min(clipX2, target.getWidth()), (int) Math.ceil(maxX));
        int fromY = Math.max(Math.max(clipY1, 0), (int) Math.floor(minY)), toY = Math.min(Math.min(clipY2, target.getHeight()), (int) Math.ceil(maxY));
        for (int py = fromY; py < toY; py++) for (int px = fromX; px < toX; px++) {
            double cx = px + 0.5, cy = py + 0.5;
            double u = (back.m00() * cx + back.m10() * cy + back.m30() - left) / w, v = (back.m01() * cx + back.m11() * cy + back.m31() - top) / h;
            if (u >= 0 && u < 1 && v >= 0 && v < 1) blend(px, py, shader.color(u, v));
        }
    }

    // Source over destination: colour by the source's alpha, alpha as a + dst * (1 - a).
    private void blend(int x, int y, int src) {
        int a = src >>> 24;
        if (a == 0) return;
        int dst = target.getPixelRGBA(x, y), out = (a + (dst >>> 24) * (255 - a) / 255) << 24;
        for (int s = 0; s < 24; s += 8) out |= ((src >> s & 255) * a + (dst >> s & 255) * (255 - a)) / 255 << s;
        target.setPixelRGBA(x, y, out);
    }
}
