/*
 * Provides static drawing helpers shared by the screens: ARGB palette constants, panel, backdrop,
 * title and section styles, a clamped tooltip, dimension-name formatting, and small shapes and
 * icons built from filled rectangles. Sprites are looked up by name under the fenmelor namespace,
 * and each ResourceLocation is cached so repeated draws reuse it. Blending is enabled only around
 * each sprite or texture blit. Icons and the arrow are drawn relative to a centre point.
 */
package dev.fenmelor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Shared look: a palette, a panel style applied as one sprite, and minimal icons. */
public final class Ui {
    // Palette
    public static final int ACCENT = 0xFF7FDCFF;      // section titles
    /**
     * Colors are packed ARGB with alpha in the top byte. BG, PANEL, PANEL_HI and BAR are partly
     * transparent.
     */
    public static final int ACCENT_DIM = 0xFF2F95D4;
    public static final int ACCENT_SOFT = 0xFFD6F5FF;
    public static final int LIME = 0xFF9BE83A;
    public static final int BG = 0xF00A2238;
    public static final int PANEL = 0xD9124A78;
    public static final int PANEL_HI = 0xE61F6AA0;
    public static final int BAR = 0xD00A2E52;
    public static final int LINE = 0xFF2C6A94;
    public static final int TEXT = 0xFFEAF8FF;
    public static final int MUTED = 0xFFA6CDE3;
    public static final int DISABLED = 0xFF7F98A8;
    public static final int DARK = 0xFF04182A;

    /**
     * Name-to-location cache filled lazily by sprite. The name becomes the path in the fenmelor
     * namespace.
     */
    private static final Map<String, ResourceLocation> SPRITES = new HashMap<>();
    private static final ResourceLocation BUBBLES = ResourceLocation.fromNamespaceAndPath("fenmelor", "textures/gui/bubbles.png");

    /**
     * Replaces the top byte with alpha, which is expected in 0–255. For example, alpha(DARK, 0xAA)
     * gives 0xAA04182A.
     */
    public static int alpha(int color, int alpha) {
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    // ----- sprites -----

    public static void sprite(GuiGraphics g, String name, int x, int y, int w, int h) {
        ResourceLocation id = SPRITES.computeIfAbsent(name, key -> ResourceLocation.fromNamespaceAndPath("fenmelor", key));
        // Blending is on only for this blit, so translucent sprite pixels mix and later fills are
        // not affected.
        RenderSystem.enableBlend();
        g.blitSprite(id, x, y, w, h);
        RenderSystem.disableBlend();
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The shadow is a quarter-opaque black rectangle offset 3 px right and 4 px down. It is
        // drawn first so the panel sits on top of it.
        g.fill(x + 3, y + 4, x + w + 3, y + h + 4, 0x40000000); // soft shadow
        sprite(g, "panel", x, y, w, h);
    }

    /** Gradient backdrop with two bubble decorations. */
    public static void background(GuiGraphics g, int width, int height) {
        g.fillGradient(0, 0, width, height, 0xF02A86C8, 0xF0082A4E);
        RenderSystem.enableBlend();
        // The whole 160×112 bubble texture is drawn at full size in the bottom-right corner, then
        // scaled to half size near the top-left.
        g.blit(BUBBLES, width - 160, height - 112, 160, 112, 0, 0, 160, 112, 160, 112);
        g.blit(BUBBLES, 6, 8, 80, 56, 0, 0, 160, 112, 160, 112);
        RenderSystem.disableBlend();
    }

    public static void title(GuiGraphics g, Font font, String text, int centerX, int y) {
        g.drawCenteredString(font, text, centerX, y, 0xFFFFFFFF);
        // The underline runs 10 px past each end of the text, 11 px below its top. Text 100 px
        // wide gives a line from centerX − 60 to centerX + 60.
        int half = font.width(text) / 2 + 10;
        g.hLine(centerX - half, centerX + half, y + 11, ACCENT_DIM);
    }

    public static void section(GuiGraphics g, Font font, String text, int x, int y, int width) {
        g.drawString(font, text, x, y, ACCENT, false);
        // The rule starts 6 px after the text and ends at x + width, at y + 4 so it sits near the
        // text's mid-height.
        g.hLine(x + font.width(text) + 6, x + width, y + 4, LINE);
    }

    public static void tooltip(GuiGraphics g, Font font, int mouseX, int mouseY, List<String> lines, int guiWidth, int guiHeight) {
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, font.width(line));
        }
        // Each line takes 11 px plus 8 px of padding, so two lines give h = 30. An empty list
        // still draws a 16 × 12 panel.
        int h = lines.size() * 11 + 8;
        // Placed 12 px right of and 8 px below the cursor, but pulled back so the panel (w + 16
        // wide, h + 4 tall) ends 6 px before the right edge and no lower than the bottom edge.
        int x = Math.min(mouseX + 12, guiWidth - w - 22);
        int y = Math.min(mouseY + 8, guiHeight - h - 4);
        Ui.sprite(g, "panel", x, y, w + 16, h + 4);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 8, y + 7 + i * 11, i == 0 ? 0xFFFFFFFF : TEXT, true);
        }
    }

    /** Vanilla dimensions get fixed names; others are prettified from their path. */
    public static String dimensionName(String id) {
        return switch (id) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "The End";
            // Other ids drop everything up to the first colon, so example:deep_caves becomes Deep
            // Caves.
            default -> pretty(id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
        };
    }

    /**
     * Underscores and slashes become spaces and the next character is uppercased. Other characters
     * keep their case, so a/b_c gives A B C, and repeated separators give repeated spaces.
     */
    public static String pretty(String path) {
        StringBuilder out = new StringBuilder();
        boolean upper = true;
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '/') {
                out.append(' ');
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    /** Filled circle drawn as one horizontal span per row. */
    public static void disc(GuiGraphics g, int cx, int cy, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            // The half-width of each row is the rounded circle chord. Radius 2 gives spans 1, 5,
            // 5, 5 and 1 px wide, and radius 0 draws one pixel.
            int half = (int) Math.round(Math.sqrt(Math.max(0.0, (double) radius * radius - y * y)));
            g.fill(cx - half, cy + y, cx + half + 1, cy + y + 1, color);
        }
    }

    /** Heading arrow with a dark one-pixel outline, rotated about (x, y). */
    public static void arrow(GuiGraphics g, int x, int y, float degrees, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(degrees));
        // The outline comes from stamping the shape in DARK shifted one pixel each way, then
        // drawing the colored shape over it.
        int[][] offsets = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] o : offsets) {
            arrowShape(g, o[0], o[1], DARK);
        }
        arrowShape(g, 0, 0, color);
        g.fill(0, 0, 1, 2, alpha(DARK, 0xAA)); // centre pivot
        g.pose().popPose();
    }

    private static void arrowShape(GuiGraphics g, int ox, int oy, int color) {
        // Triangle rows i = 0..5 span 2i + 1 px, from the tip at oy − 5 down to oy, so at zero
        // rotation it points toward negative y. A 3 px stem then fills oy + 1 to oy + 3.
        for (int i = 0; i < 6; i++) {
            g.fill(ox - i, oy - 5 + i, ox + i + 1, oy - 4 + i, color);
        }
        g.fill(ox - 1, oy + 1, ox + 2, oy + 4, color);
    }

    // ----- icons: a handful of tiny pixel glyphs -----

    private static void r(GuiGraphics g, int cx, int cy, int dx, int dy, int w, int h, int color) {
        // Fills a w × h rectangle whose top-left is offset (dx, dy) from the centre point.
        g.fill(cx + dx, cy + dy, cx + dx + w, cy + dy + h, color);
    }

    /**
     * Each glyph fits in about an 11 × 11 box around (cx, cy). DARK pixels cut holes or details,
     * and unknown names draw a plain 5 × 5 square.
     */
    public static void icon(GuiGraphics g, String name, int cx, int cy, int c) {
        switch (name) {
            case "pin" -> { // teardrop pin
                r(g, cx, cy, -2, -4, 5, 1, c);
                r(g, cx, cy, -3, -3, 7, 4, c);
                r(g, cx, cy, -2, 1, 5, 1, c);
                r(g, cx, cy, -1, 2, 3, 1, c);
                r(g, cx, cy, 0, 3, 1, 1, c);
                r(g, cx, cy, -1, -2, 3, 2, DARK); // hole
            }
            case "gear" -> {
                // A 7 × 7 body is crossed by 3 px bars that stick out 2 px on each side to form
                // the teeth, with a dark 3 × 3 hub.
                r(g, cx, cy, -3, -3, 7, 7, c);
                r(g, cx, cy, -1, -5, 3, 11, c);
                r(g, cx, cy, -5, -1, 11, 3, c);
                r(g, cx, cy, -1, -1, 3, 3, DARK);
            }
            case "center" -> { // crosshair
                r(g, cx, cy, -4, 0, 3, 1, c);
                r(g, cx, cy, 2, 0, 3, 1, c);
                r(g, cx, cy, 0, -4, 1, 3, c);
                r(g, cx, cy, 0, 2, 1, 3, c);
                r(g, cx, cy, -1, -1, 3, 3, c);
                r(g, cx, cy, 0, 0, 1, 1, DARK);
            }
            case "globe" -> {
                // A 9 × 9 outline with a centre cross and two 5 px bars at ±3 rows.
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, 0, -4, 1, 9, c);
                r(g, cx, cy, -4, 0, 9, 1, c);
                r(g, cx, cy, -2, -3, 5, 1, c);
                r(g, cx, cy, -2, 3, 5, 1, c);
            }
            case "export" -> { // tray with upward arrow
                r(g, cx, cy, 0, -4, 1, 7, c);
                r(g, cx, cy, -1, -3, 3, 1, c);
                r(g, cx, cy, -2, -2, 5, 1, c);
                r(g, cx, cy, -4, 3, 1, 2, c);
                r(g, cx, cy, 4, 3, 1, 2, c);
                r(g, cx, cy, -4, 4, 9, 1, c);
            }
            case "gem" -> { // diamond
                // Row i is 2(4 − |i|) + 1 px wide, widening to 9 px at the middle row.
                for (int i = -4; i <= 4; i++) {
                    int h = 4 - Math.abs(i);
                    r(g, cx, cy, -h, i, h * 2 + 1, 1, c);
                }
                r(g, cx, cy, 0, -1, 1, 3, DARK);
            }
            case "close" -> {
                // Two 2 px wide diagonals from −3 to +3 form the X.
                for (int i = -3; i <= 3; i++) {
                    r(g, cx, cy, i, i, 2, 1, c);
                    r(g, cx, cy, i, -i, 2, 1, c);
                }
            }
            case "hand" -> { // crosshair with arrow tips
                r(g, cx, cy, 0, -4, 1, 9, c);
                r(g, cx, cy, -4, 0, 9, 1, c);
                r(g, cx, cy, -1, -3, 3, 1, c);
                r(g, cx, cy, -1, 3, 3, 1, c);
                r(g, cx, cy, -3, -1, 1, 3, c);
                r(g, cx, cy, 3, -1, 1, 3, c);
            }
            case "claim" -> { // square with plus
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, -2, 0, 5, 1, c);
                r(g, cx, cy, 0, -2, 1, 5, c);
            }
            case "unclaim" -> { // square with minus
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, -2, 0, 5, 1, c);
            }
            case "load" -> { // square outline with a filled centre
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, -2, -2, 5, 5, c);
            }
            case "unload" -> { // square outline with five dots inside
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, -2, -2, 1, 1, c);
                r(g, cx, cy, 2, -2, 1, 1, c);
                r(g, cx, cy, 0, 0, 1, 1, c);
                r(g, cx, cy, -2, 2, 1, 1, c);
                r(g, cx, cy, 2, 2, 1, 1, c);
            }
            case "grid" -> { // square with inner grid lines
                g.renderOutline(cx - 4, cy - 4, 9, 9, c);
                r(g, cx, cy, -1, -4, 1, 9, c);
                r(g, cx, cy, 1, -4, 1, 9, c);
                r(g, cx, cy, -4, -1, 9, 1, c);
                r(g, cx, cy, -4, 1, 9, 1, c);
            }
            case "up" -> { // arrow up
                r(g, cx, cy, 0, -4, 1, 1, c);
                r(g, cx, cy, -1, -3, 3, 1, c);
                r(g, cx, cy, -2, -2, 5, 1, c);
                r(g, cx, cy, -1, -1, 3, 5, c);
            }
            case "down" -> {
                r(g, cx, cy, 0, 4, 1, 1, c);
                r(g, cx, cy, -1, 3, 3, 1, c);
                r(g, cx, cy, -2, 2, 5, 1, c);
                r(g, cx, cy, -1, -4, 3, 5, c);
            }
            case "sun" -> { // square with four rays
                r(g, cx, cy, -2, -2, 5, 5, c);
                r(g, cx, cy, 0, -5, 1, 2, c);
                r(g, cx, cy, 0, 4, 1, 2, c);
                r(g, cx, cy, -5, 0, 2, 1, c);
                r(g, cx, cy, 4, 0, 2, 1, c);
            }
            case "layers" -> { // three stacked bars
                r(g, cx, cy, -4, -4, 9, 2, c);
                r(g, cx, cy, -4, -1, 9, 2, c);
                r(g, cx, cy, -4, 2, 9, 2, c);
            }
            case "spawn" -> { // house with door
                r(g, cx, cy, -1, -4, 3, 1, c);
                r(g, cx, cy, -2, -3, 5, 1, c);
                r(g, cx, cy, -3, -2, 7, 1, c);
                r(g, cx, cy, -3, -1, 7, 5, c);
                r(g, cx, cy, -1, 1, 3, 3, DARK);
            }
            case "skull" -> { // skull with two eye sockets
                r(g, cx, cy, -3, -4, 7, 6, c);
                r(g, cx, cy, -2, 2, 5, 2, c);
                r(g, cx, cy, -2, -2, 2, 2, DARK);
                r(g, cx, cy, 1, -2, 2, 2, DARK);
            }
            default -> r(g, cx, cy, -2, -2, 5, 5, c);
        }
    }

    private Ui() {
    }
}
