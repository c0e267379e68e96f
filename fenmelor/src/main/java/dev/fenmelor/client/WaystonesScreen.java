/*
 * Lists the waystone markers from ClientState.markers as one travel button per row, split into
 * pages. Pressing a row sends a waystone map with the stone's dimension and coordinates, then
 * closes the screen. Because the rows are widgets built in init, Previous and Next change page and
 * call rebuildWidgets, which runs init again. init clamps page, so Next past the last page is
 * pulled back.
 */
package dev.fenmelor.client;

import dev.fenmelor.Model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaystonesScreen extends Screen {
    private final Screen parent;
    private int page;
    public WaystonesScreen(Screen parent) { super(Component.literal("Waystones")); this.parent = parent; }
    @Override protected void init() {
        List<Model.Marker> stones = ClientState.markers.stream().filter(marker -> marker.kind().equals("waystone")).toList();
        // With 5 stones on a 200-pixel screen, rows is (200 - 104) / 27 = 3, and page is held to 0
        // or 1. Pressing Next on page 1 sets it to 2, and the clamp returns it to 1.
        int rows = Math.max(1, (height - 104) / 27); page = Math.clamp(page, 0, Math.max(0, (stones.size() - 1) / rows));
        for (int row = 0; row < rows && row + page * rows < stones.size(); row++) {
            Model.Marker stone = stones.get(row + page * rows);
            addRenderableWidget(Button.builder(Component.literal(stone.name() + " | " + stone.dimension() + " | Travel"), button -> {
                // Casting to int truncates the marker coordinates toward zero.
                ClientState.send(Map.of("action", "waystone", "dimension", stone.dimension(), "x", (int) stone.x(), "z", (int) stone.z()));
                onClose(); }).bounds(16, 50 + row * 27, width - 32, 22).build(AtlasButton::new));
        }
        addRenderableWidget(Button.builder(Component.literal("Previous"), button -> { page = Math.max(0, page - 1); rebuildWidgets(); }).bounds(16, height - 32, 90, 20).build(AtlasButton::new));
        addRenderableWidget(Button.builder(Component.literal("Next"), button -> { page++; rebuildWidgets(); }).bounds(112, height - 32, 90, 20).build(AtlasButton::new));
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose()).bounds(width - 106, height - 32, 90, 20).build(AtlasButton::new));
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Ui.background(graphics, width, height); Ui.title(graphics, font, "ACTIVATED WAYSTONES", width / 2, 10);
        graphics.drawCenteredString(font, font.plainSubstrByWidth("Travel requires a nearby activated Waystone and respects Waystones costs.", width - 16), width / 2, 29, 0xffa6cde3);
        // This checks ClientState.markers directly rather than the list built in init, which
        // changes only when the widgets are rebuilt.
        if (ClientState.markers.stream().noneMatch(marker -> marker.kind().equals("waystone"))) graphics.drawCenteredString(font, "No activated Waystones received from the server.", width / 2, 72, 0xffa6cde3);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, delta);
    }
    @Override public void onClose() { minecraft.setScreen(parent); } @Override public boolean isPauseScreen() { return false; }
}
