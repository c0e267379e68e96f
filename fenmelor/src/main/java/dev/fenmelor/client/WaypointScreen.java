/*
 * Edits one waypoint's name, coordinates, color, category, display toggles and icon, then saves
 * it, shares it or asks for a teleport. The constructor seeds the toggles and icon from an
 * existing waypoint or from defaults. init fills the text fields. Every action button goes through
 * parse(), which turns the fields into a Model.Waypoint or sets the error line and returns null.
 * With an existing waypoint, Save removes it and adds the parsed one under the same id; with none,
 * a random UUID makes a new entry.
 */
package dev.fenmelor.client;

import dev.fenmelor.Model;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaypointScreen extends Screen {
    private final Screen parent;
    private final Model.Waypoint existing;
    private final int initialX, initialY, initialZ;
    private final String dimension;
    private EditBox name, xField, yField, zField, color, category, target;
    private boolean mini = true, world = true, hud = true, temporary;
    private String icon = "diamond", error = "";
    // Vertical layout position, compressed on short screens
    private int row(int offset) { return (height < 300 ? 20 : Math.max(34, height / 2 - 120)) + Math.round(offset * (height < 300 ? 0.85F : 1.0F)); }

    public WaypointScreen(Screen parent, int x, int y, int z, String dimension) { this(parent, null, x, y, z, dimension); }
    public WaypointScreen(Screen parent, Model.Waypoint existing, int x, int y, int z, String dimension) {
        super(Component.literal(existing == null ? "Create waypoint" : "Edit waypoint"));
        this.parent = parent; this.existing = existing; initialX = x; initialY = y; initialZ = z; this.dimension = dimension;
        // Only the toggles and icon are copied here. Name, color and category are read from
        // existing later in init, and the coordinates always come from the constructor arguments.
        if (existing != null) { mini = existing.minimap(); world = existing.worldmap(); hud = existing.hud(); temporary = existing.temporary(); icon = existing.icon(); }
    }
    private EditBox field(int x, int y, int width, String value, int max) { EditBox box = new EditBox(font, x, y, width, 20, Component.empty()); box.setMaxLength(max); box.setValue(value); addRenderableWidget(box); return box; }
    private Button button(String label, int x, int y, int w, Consumer<Button> action) { return addRenderableWidget(Button.builder(Component.literal(label), action::accept).bounds(x, y, w, 20).build(AtlasButton::new)); }
    @Override protected void init() {
        // row() compresses the layout on screens under 300 pixels tall. At height 280, row(114) =
        // 20 + round(96.9) = 117, while at height 400 it is 80 + 114 = 194.
        int left = width / 2 - 150;
        name = field(left, row(14), 300, existing == null ? "Waypoint" : existing.name(), 64);
        xField = field(left, row(50), 94, Integer.toString(initialX), 10);
        yField = field(left + 103, row(50), 94, Integer.toString(initialY), 6);
        zField = field(left + 206, row(50), 94, Integer.toString(initialZ), 10);
        // The field shows six hex digits with alpha masked off, so 0x75D38A shows as 75D38A; parse
        // adds full alpha back.
        color = field(left, row(86), 94, "%06X".formatted(existing == null ? 0x75D38A : existing.color() & 0xFFFFFF), 6);
        category = field(left + 103, row(86), 197, existing == null ? "Exploration" : existing.category(), 32);
        button("Minimap: " + mini, left, row(114), 96, b -> { mini = !mini; b.setMessage(Component.literal("Minimap: " + mini)); });
        button("World map: " + world, left + 102, row(114), 96, b -> { world = !world; b.setMessage(Component.literal("World map: " + world)); });
        button("HUD: " + hud, left + 204, row(114), 96, b -> { hud = !hud; b.setMessage(Component.literal("HUD: " + hud)); });
        button("Temporary: " + temporary, left, row(140), 147, b -> { temporary = !temporary; b.setMessage(Component.literal("Temporary: " + temporary)); });
        // Icons cycle diamond, flag, cross, then back to diamond. Any other stored icon also
        // becomes diamond on the first press.
        button("Icon: " + icon, left + 153, row(140), 147, b -> { icon = icon.equals("diamond") ? "flag" : icon.equals("flag") ? "cross" : "diamond"; b.setMessage(Component.literal("Icon: " + icon)); });
        target = field(left, row(177), 147, "", 16);
        // The target text is passed unchanged; the hint drawn in render says a blank value means
        // the team. The button is active only while ClientState.server is true.
        Button share = button("Share", left + 153, row(177), 70, b -> { Model.Waypoint point = parse(); if (point != null) ClientState.send(Map.of("action", "share", "waypoint", point, "target", target.getValue())); });
        share.active = ClientState.server;
        // Only the parsed x and z are sent, together with this screen's dimension. The y field is
        // still checked by parse but is not included.
        Button teleport = button("Teleport", left + 229, row(177), 71, b -> { Model.Waypoint point = parse(); if (point != null) ClientState.send(Map.of("action", "teleport", "dimension", dimension, "x", point.x(), "z", point.z())); });
        teleport.active = ClientState.teleport;
        button("Save", left, row(210), 147, b -> { Model.Waypoint point = parse(); if (point == null) return; if (existing != null) ClientState.waypoints.remove(existing); ClientState.add(point); onClose(); });
        button("Cancel", left + 153, row(210), 147, b -> onClose()); setInitialFocus(name);
    }
    // A resize runs init again, so what was typed is carried over into the rebuilt fields.
    @Override public void resize(Minecraft minecraft, int width, int height) {
        // The fields must be captured before super.resize, because init replaces every field
        // reference. The toggles and icon are plain fields that init does not reset, so they keep
        // their values anyway.
        EditBox[] typed = { name, xField, yField, zField, color, category, target };
        super.resize(minecraft, width, height);
        EditBox[] rebuilt = { name, xField, yField, zField, color, category, target };
        for (int i = 0; i < typed.length; i++) rebuilt[i].setValue(typed[i].getValue());
    }
    private Model.Waypoint parse() {
        try {
            // Each parse throws NumberFormatException, a subclass of IllegalArgumentException.
            // Malformed numbers and the range check below therefore reach the same handler, which
            // sets error and returns null.
            int x = Integer.parseInt(xField.getValue()), y = Integer.parseInt(yField.getValue()), z = Integer.parseInt(zField.getValue());
            int rgb = Integer.parseUnsignedInt(color.getValue(), 16) | 0xFF000000;
            // The long casts keep Math.abs from returning a negative value for Integer.MIN_VALUE.
            // Coordinates are limited to ±30,000,000 horizontally and -4096 to 4096 vertically.
            if (name.getValue().isBlank() || Math.abs((long) x) > 30_000_000 || Math.abs((long) z) > 30_000_000 || y < -4096 || y > 4096) throw new IllegalArgumentException();
            return new Model.Waypoint(existing == null ? UUID.randomUUID().toString() : existing.id(), name.getValue().strip(), dimension, x, y, z, rgb,
                    category.getValue(), icon, mini, world, hud, temporary);
        } catch (IllegalArgumentException ignored) { error = "Enter a name, valid coordinates and a six-digit hex color."; return null; }
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Ui.background(graphics, width, height); int left = width / 2 - 150, panelTop = Math.max(2, row(0) - 28);
        // The panel starts 28 pixels above row(0), never higher than y 2, and ends 18 pixels past
        // row(237), so the error line sits inside it.
        Ui.panel(graphics, left - 12, panelTop, 324, row(237) + 18 - panelTop); Ui.title(graphics, font, title.getString().toUpperCase(Locale.ROOT), width / 2, panelTop + 6);
        graphics.drawString(font, "Name", left, row(3), 0xffeaf8ff, false); graphics.drawString(font, "X", left, row(39), 0xffeaf8ff, false);
        graphics.drawString(font, "Y", left + 103, row(39), 0xffeaf8ff, false); graphics.drawString(font, "Z", left + 206, row(39), 0xffeaf8ff, false);
        graphics.drawString(font, "Color (hex)", left, row(75), 0xffeaf8ff, false); graphics.drawString(font, "Category", left + 103, row(75), 0xffeaf8ff, false);
        graphics.drawString(font, "Share: player name, or blank for team", left, row(165), 0xffa6cde3, false);
        if (!error.isEmpty()) graphics.drawCenteredString(font, font.plainSubstrByWidth(error, width - 16), width / 2, row(237), 0xffff7777);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, delta);
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
