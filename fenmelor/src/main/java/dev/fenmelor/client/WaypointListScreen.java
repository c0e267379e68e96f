/*
 * Shows the waypoints from ClientState.allWaypoints() as a paged, searchable list and turns row
 * clicks into delete or edit actions. The search box's responder stores the text in query and
 * resets page to 0. filtered() then rebuilds the matching, name-sorted list on each frame and each
 * click. render clamps page before drawing, so a page left over from a longer list is pulled back.
 * mouseClicked maps a click to a row with the same 64-pixel top and 32-pixel pitch that render
 * draws with.
 */
package dev.fenmelor.client;

import dev.fenmelor.Model;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaypointListScreen extends Screen {
    private final Screen parent;
    private EditBox search;
    private int page, rows;
    private String query = "";
    public WaypointListScreen(Screen parent) { super(Component.literal("Waypoints")); this.parent = parent; }
    @Override protected void init() {
        // Rows start at y 64 with a 32-pixel pitch, and the bottom is kept for the button bar. A
        // 240-pixel screen gives (240 - 115) / 32 = 3 rows, and very short screens still get one.
        rows = Math.max(1, (height - 115) / 32);
        search = new EditBox(font, width / 2 - 150, 33, 300, 20, Component.literal("Search"));
        search.setValue(query); search.setResponder(value -> { query = value; page = 0; }); addRenderableWidget(search);
        addRenderableWidget(Button.builder(Component.literal("Previous"), button -> page = Math.max(0, page - 1)).bounds(8, height - 32, 75, 20).build(AtlasButton::new));
        // The last page index is (size - 1) / rows, so with 7 matches and 3 rows Next stops at
        // page 2. The outer max keeps the page at 0 when nothing matches.
        addRenderableWidget(Button.builder(Component.literal("Next"), button -> page = Math.min(Math.max(0, (filtered().size() - 1) / rows), page + 1)).bounds(88, height - 32, 75, 20).build(AtlasButton::new));
        addRenderableWidget(Button.builder(Component.literal("New"), button -> minecraft.setScreen(new WaypointScreen(this, minecraft.player.getBlockX(), minecraft.player.getBlockY(), minecraft.player.getBlockZ(), ClientState.dimension()))).bounds(width - 164, height - 32, 75, 20).build(AtlasButton::new));
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose()).bounds(width - 84, height - 32, 75, 20).build(AtlasButton::new));
    }
    private List<Model.Waypoint> filtered() {
        String filter = query.toLowerCase(Locale.ROOT);
        // Matching is a case-insensitive substring test over the name, category and dimension
        // joined by spaces, so an empty query keeps every waypoint.
        return ClientState.allWaypoints().stream().filter(point -> (point.name() + " " + point.category() + " " + point.dimension()).toLowerCase(Locale.ROOT).contains(filter)).sorted(Comparator.comparing(Model.Waypoint::name, String.CASE_INSENSITIVE_ORDER)).toList();
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Ui.background(graphics, width, height); Ui.title(graphics, font, "WAYPOINTS", width / 2, 10);
        List<Model.Waypoint> points = filtered(); page = Math.clamp(page, 0, Math.max(0, (points.size() - 1) / rows));
        for (int index = 0; index < rows && index + page * rows < points.size(); index++) {
            Model.Waypoint point = points.get(index + page * rows); int top = 64 + index * 32;
            boolean hover = mouseY >= top && mouseY < top + 29 && mouseX >= 8 && mouseX < width - 8;
            Ui.sprite(graphics, hover ? "button_hover" : "panel", 8, top, width - 16, 29);
            MapRenderer.marker(graphics, 24, top + 14, point.color(), MapRenderer.iconOf(point));
            boolean shared = ClientState.teamWaypoints.contains(point);
            // Distance is horizontal only and ignores y. The value -1 marks a waypoint in another
            // dimension and suppresses the metres suffix below.
            double distance = point.dimension().equals(ClientState.dimension()) ? Math.hypot(point.x() - minecraft.player.getX(), point.z() - minecraft.player.getZ()) : -1;
            // OR-ing in 0xff000000 forces full alpha, so a color stored without alpha still draws
            // visibly.
            graphics.drawString(font, font.plainSubstrByWidth(point.name() + (shared ? " [TEAM]" : ""), width - 200), 38, top + 4, point.color() | 0xff000000, false);
            String detail = point.x() + ", " + point.y() + ", " + point.z() + "  |  " + point.category() + "  |  " + Ui.dimensionName(point.dimension()) + (distance >= 0 ? "  |  " + (int) distance + "m" : "");
            graphics.drawString(font, font.plainSubstrByWidth(detail, width - 200), 38, top + 16, 0xffa6cde3, false);
            boolean overEdit = hover && mouseX >= width - 140 && mouseX < width - 72;
            boolean overDelete = hover && mouseX >= width - 72;
            graphics.drawString(font, shared ? "Copy" : "Edit", width - 130, top + 10, overEdit ? 0xffffffff : 0xffd6f5ff, false);
            graphics.drawString(font, "Delete", width - 65, top + 10, overDelete ? 0xffffc8c8 : 0xffff9090, false);
        }
        if (points.isEmpty()) graphics.drawCenteredString(font, "No waypoints found. Press New or B to add one.", width / 2, 85, 0xffa6cde3);
        // The page count rounds up: 7 matches over 3 rows shows 3 pages, and an empty list still
        // shows 1.
        graphics.drawCenteredString(font, (page + 1) + " / " + Math.max(1, (points.size() + rows - 1) / rows), width / 2, height - 27, 0xffa6cde3);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, delta);
    }
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = ((int) mouseY - 64) / 32; List<Model.Waypoint> points = filtered();
        // The explicit mouseY >= 64 test is needed because int division truncates toward zero. A
        // click at y 40 gives (40 - 64) / 32 = 0 and would otherwise hit the first row.
        if (button == 0 && mouseY >= 64 && index >= 0 && index < rows && index + page * rows < points.size()) {
            Model.Waypoint point = points.get(index + page * rows); boolean shared = ClientState.teamWaypoints.contains(point);
            // Team waypoints are deleted by sending a deleteShared map with the id. Own waypoints
            // are removed from ClientState.waypoints and saved. Either answer to the dialog
            // returns to this screen.
            if (mouseX >= width - 72) { minecraft.setScreen(new ConfirmScreen(confirmed -> { if (confirmed) { if (shared) ClientState.send(Map.of("action", "deleteShared", "id", point.id())); else { ClientState.waypoints.remove(point); ClientState.saveWaypoints(); } } minecraft.setScreen(this); }, Component.literal("Delete waypoint?"), Component.literal(point.name()))); return true; }
            // For a team waypoint the existing argument is null, so WaypointScreen makes a fresh
            // UUID and Save adds a personal copy instead of replacing the shared one. This matches
            // the Copy label drawn in render.
            if (mouseX >= width - 140) { minecraft.setScreen(new WaypointScreen(this, shared ? null : point, point.x(), point.y(), point.z(), point.dimension())); return true; }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
