package dev.fenmelor.client;

import dev.fenmelor.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SettingsScreen extends Screen {
    private final Screen parent;
    private record Header(String text, int x, int y, int width) {}
    private final List<Header> headers = new ArrayList<>();
    private int column, rowY, panelLeft, panelWidth, buttonWidth, columns, panelTop, panelBottom;

    public SettingsScreen(Screen parent) {
        super(Component.literal("FenmeLor settings"));
        this.parent = parent;
    }

    private void section(String text) {
        // Any partly filled row is closed before a new header.
        if (column != 0) { column = 0; rowY += 22; }
        // Every header except the first gets a 4 px gap above it.
        rowY += headers.isEmpty() ? 0 : 4;
        headers.add(new Header(text, panelLeft + 10, rowY, panelWidth - 20));
        rowY += 13;
    }

    private void option(Supplier<String> label, Runnable change) {
        // For example, with two 167 px columns the second button starts at panelLeft + 183.
        int x = panelLeft + 10 + column * (buttonWidth + 6);
        addRenderableWidget(Button.builder(Component.literal(label.get()), button -> {
            change.run();
            // Each change is saved at once and the minimap is refreshed.
            ClientState.settings.save();
            MapRenderer.updateMini();
            button.setMessage(Component.literal(label.get()));
        }).bounds(x, rowY, buttonWidth, 18).build(AtlasButton::new));
        if (++column >= columns) { column = 0; rowY += 21; }
    }

    @Override protected void init() {
        headers.clear();
        // Narrow screens use one column. Short screens use three, so the options fit vertically.
        columns = width < 420 ? 1 : height < 330 ? 3 : 2;
        panelWidth = Math.min(width - 16, columns == 3 ? 500 : columns == 2 ? 360 : 200);
        panelLeft = (width - panelWidth) / 2;
        // For example, a 360 px panel with two columns gives (360 - 20 - 6) / 2 = 167 px buttons.
        buttonWidth = (panelWidth - 20 - (columns - 1) * 6) / columns;
        panelTop = 30;
        panelBottom = height - 40;
        column = 0;
        rowY = panelTop + 12;
        ClientSettings settings = ClientState.settings;
        section("Minimap");
        option(() -> "Minimap: " + (settings.enabled ? "On" : "Off"), () -> settings.enabled = !settings.enabled);
        option(() -> "Shape: " + (settings.round ? "Round" : "Square"), () -> settings.round = !settings.round);
        option(() -> "Rotation: " + (settings.rotate ? "On" : "Off"), () -> settings.rotate = !settings.rotate);
        // Size steps 96, 128, 160, 192, 224 and then wraps to 96.
        option(() -> "Size: " + settings.size, () -> settings.size = settings.size >= 224 ? 96 : settings.size + 32);
        // The corner must be 0 to 3 to index the label array.
        option(() -> "Corner: " + new String[] { "Top left", "Top right", "Bottom left", "Bottom right" }[settings.corner], () -> settings.corner = (settings.corner + 1) % 4);
        // Opacity steps from 40 to 100 by 10 and then wraps to 40.
        option(() -> "Opacity: " + settings.opacity + "%", () -> settings.opacity = settings.opacity >= 100 ? 40 : settings.opacity + 10);
        // Zoom cycles 1, 2, 4, 8. In texture mode the label shows 8 / zoom, so 2 reads "4
        // px/block".
        option(() -> settings.textures ? "Zoom: " + (8 / settings.zoom) + " px/block" : "Blocks/pixel: " + settings.zoom, () -> settings.zoom = settings.zoom >= 8 ? 1 : settings.zoom * 2);
        option(() -> "Block textures: " + (settings.textures ? "On" : "Off"), () -> settings.textures = !settings.textures);
        option(() -> "Entities: " + (settings.entities ? "On" : "Off"), () -> settings.entities = !settings.entities);
        // The cycle runs no limit, 8, 16, 24, 48, and back to no limit. Values in between snap to
        // the next step.
        option(() -> "Mobs per type: " + (settings.mobCap <= 0 ? "No limit" : settings.mobCap), () -> settings.mobCap = settings.mobCap <= 0 ? 8 : settings.mobCap >= 48 ? 0 : settings.mobCap < 16 ? 16 : settings.mobCap < 24 ? 24 : 48);
        option(() -> "Markers: " + (settings.markers ? "On" : "Off"), () -> settings.markers = !settings.markers);
        section("Map");
        option(() -> "Claims (world map): " + (settings.claims ? "On" : "Off"), () -> settings.claims = !settings.claims);
        option(() -> "Chunk grid: " + (settings.grid ? "On" : "Off"), () -> settings.grid = !settings.grid);
        option(() -> "Map view: " + new String[] { "Surface", "Topography", "Night" }[settings.terrainView], () -> settings.terrainView = (settings.terrainView + 1) % 3);
        option(() -> "Cave layers: " + (ClientState.caveAllowed() ? new String[] { "Off", "Auto (roof 3+)", "Always" }[settings.caveMode] : "Server disabled"), () -> {
            if (!ClientState.caveAllowed()) {
                ClientState.announceLayer();
                return;
            }
            settings.caveMode = (settings.caveMode + 1) % 3;
            // Changing the mode clears any forced layer so the new mode applies at once.
            ClientState.forcedLayer = ClientState.AUTO;
        });
        option(() -> "Share terrain: " + (settings.shareTerrain ? "On" : "Off"), () -> settings.shareTerrain = !settings.shareTerrain);
        // This finds only a claim at the player's current chunk that belongs to the player's own
        // team.
        Model.Claim here = ClientState.claims.stream().filter(claim -> claim.dimension().equals(ClientState.dimension())
                && claim.x() == minecraft.player.chunkPosition().x
                && claim.z() == minecraft.player.chunkPosition().z
                && claim.owner().equals(ClientState.team)).findFirst().orElse(null);
        if (here != null) {
            section("This claim");
            // Permission buttons send the full set of three flags and close the screen. Their
            // labels keep the values read when the screen opened.
            option(() -> "Visitors: " + (here.visitors() ? "On" : "Off"), () -> permissions(here, !here.visitors(), here.pvp(), here.allies()));
            option(() -> "PvP: " + (here.pvp() ? "On" : "Off"), () -> permissions(here, here.visitors(), !here.pvp(), here.allies()));
            option(() -> "Allies: " + (here.allies() ? "On" : "Off"), () -> permissions(here, here.visitors(), here.pvp(), !here.allies()));
        }
        // The panel is at least 60 px tall and includes any partly filled last row.
        panelBottom = Math.max(panelTop + 60, rowY + (column != 0 ? 21 : 0) + 4);
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 60, Math.min(height - 28, panelBottom + 8), 120, 18).build(AtlasButton::new));
    }

    private void permissions(Model.Claim claim, boolean visitors, boolean pvp, boolean allies) {
        ClientState.send(Map.of("action", "permissions", "x", claim.x(), "z", claim.z(),
                "visitors", visitors, "pvp", pvp, "allies", allies));
        onClose();
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Ui.background(graphics, width, height);
        Ui.panel(graphics, panelLeft, panelTop - 4, panelWidth, panelBottom - panelTop + 8);
        Ui.title(graphics, font, "FENMELOR SETTINGS", width / 2, 10);
        for (Header header : headers) Ui.section(graphics, font, header.text(), header.x(), header.y(), header.width());
        String note = ClientState.server
                ? "Team limits: " + ClientState.claimLimit + " claims / " + ClientState.loadLimit + " loaded chunks"
                : "Client-only map: claims require FenmeLor on the server.";
        // The note is cut to the screen width and kept on screen.
        graphics.drawCenteredString(font, font.plainSubstrByWidth(note, width - 16), width / 2, Math.min(height - 12, panelBottom + 32), 0xFFA6CDE3);
        for (Renderable control : renderables) control.render(graphics, mouseX, mouseY, delta);
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
