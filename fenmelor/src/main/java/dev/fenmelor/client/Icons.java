package dev.fenmelor.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Map icons drawn from Ui's glyphs and shapes: the server's and death markers, and the radar's entity kinds. */
public final class Icons {
    /** The marker kinds drawn here rather than as MapRenderer's coloured shapes. */
    public static boolean isTextured(String kind) { return kind.equals("death") || kind.equals("team") || kind.equals("waystone"); }

    public static void draw(GuiGraphics g, String kind, int x, int y) {
        switch (kind) {
            case "death" -> { Ui.disc(g, x, y, 6, Ui.DARK); Ui.icon(g, "skull", x, y, Ui.TEXT); }
            case "waystone" -> { Ui.disc(g, x, y, 6, Ui.DARK); Ui.icon(g, "gem", x, y, Ui.ACCENT); }
            case "team" -> { Ui.disc(g, x, y, 5, Ui.DARK); Ui.disc(g, x, y, 4, Ui.LIME); }
            case "player" -> { Ui.disc(g, x, y, 3, Ui.DARK); Ui.disc(g, x, y, 2, 0xFFFFFFFF); }
            // Other kinds are entity type paths: a dot whose light colour comes from the name, so one kind always looks the same.
            default -> { Ui.disc(g, x, y, 2, Ui.DARK); g.fill(x - 1, y - 1, x + 2, y + 2, 0xFF808080 | kind.hashCode() & 0x7F7F7F); }
        }
    }

    /** The radar kind, capped per kind by settings.mobCap: "player" (never capped), else the entity type's path such as "zombie". */
    public static String forEntity(Entity entity) { return entity instanceof Player ? "player" : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath(); }

    private Icons() {}
}
