// Stand-in for Minecraft 1.21.1 (Font: fixed 6 px cells, glyphs drawn by java.awt at the screen's scale), written from this project's calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class Font {
    public final int lineHeight = 9;
    private final Map<Integer, int[]> glyphs = new HashMap<>();

    public int width(String text) { return text.length() * 6; }
    public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, Math.clamp(maxWidth / 6, 0, text.length())); }

    // One character in a cell of 6 x 9 GUI pixels at the given scale, baseline at 7, as ARGB with the coverage in alpha.
    int[] glyph(char c, int scale) {
        return glyphs.computeIfAbsent(c << 4 | scale, key -> {
            BufferedImage image = new BufferedImage(6 * scale, 9 * scale, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(9.5F * scale));
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), 0, 7 * scale);
            g.dispose();
            return image.getRGB(0, 0, 6 * scale, 9 * scale, null, 0, 6 * scale);
        });
    }
}
