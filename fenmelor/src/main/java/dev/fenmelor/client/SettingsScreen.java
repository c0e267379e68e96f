/*
 * Builds a settings screen whose buttons toggle or cycle one client map setting each, saving the
 * settings and refreshing the minimap on every press. In init, section and option share a cursor
 * (column, rowY) that lays headers and buttons out in one to three columns, and where the cursor
 * ends fixes the panel's bottom. A "This claim" section appears only when the player stands in a
 * chunk claimed by their own team. render paints the backdrop, panel, headers and a note, then the
 * buttons.
 */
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
    /**
     * Layout cursor: column is the next grid slot in the row and rowY is the row's top edge. Both
     * are reset in init and advanced by section and option.
     */
    private int column;
    private int rowY;
    private int panelLeft;
    private int panelWidth;
    private int buttonWidth;
    private int columns;
    private int panelTop;
    private int panelBottom;

    public SettingsScreen(Screen parent) {
        super(Component.literal("FenmeLor settings"));
        this.parent = parent;
    }

    /**
     * Closes a partly filled row (22 px down) and adds 4 px above every header except the first.
     * Buttons then start 13 px below the header.
     */
    private void section(String text) {
        if (column != 0) {
            column = 0;
            rowY += 22;
        }
        rowY += headers.isEmpty() ? 0 : 4;
        headers.add(new Header(text, panelLeft + 10, rowY, panelWidth - 20));
        rowY += 13;
    }

    /**
     * The label supplier is read at build time and again after each press, so the text tracks the
     * setting. A full row wraps 21 px down.
     */
    private void option(Supplier<String> label, Runnable change) {
        int left = panelLeft + 10 + column * (buttonWidth + 6);
        addRenderableWidget(Button.builder(Component.literal(label.get()), button -> {
            change.run();
            ClientState.settings.save();
            MapRenderer.updateMini();
            button.setMessage(Component.literal(label.get()));
        }).bounds(left, rowY, buttonWidth, 18).build(AtlasButton::new));
        if (++column >= columns) {
            column = 0;
            rowY += 21;
        }
    }

    @Override
    protected void init() {
        // init can rerun, for example on resize, so the old headers are dropped first.
        headers.clear();
        // One column when narrow, three when wide but short, otherwise two. Example: 854×480 gives
        // 2 columns, panel width 360, left edge 247, and buttons (360 − 20 − 6) / 2 = 167 wide.
        columns = width < 420 ? 1 : height < 330 ? 3 : 2;
        panelWidth = Math.min(width - 16, columns == 3 ? 500 : columns == 2 ? 360 : 200);
        panelLeft = (width - panelWidth) / 2;
        buttonWidth = (panelWidth - 20 - (columns - 1) * 6) / columns;
        panelTop = 30;
        panelBottom = height - 40;
        column = 0;
        rowY = panelTop + 12;
        ClientSettings settings = ClientState.settings;
        section("Minimap");
        option(() -> "Minimap: " + onOff(settings.enabled), () -> settings.enabled = !settings.enabled);
        option(() -> "Shape: " + (settings.round ? "Round" : "Square"), () -> settings.round = !settings.round);
        option(() -> "Rotation: " + onOff(settings.rotate), () -> settings.rotate = !settings.rotate);
        option(() -> "Size: " + settings.size, () -> settings.size = settings.size >= 224 ? 96 : settings.size + 32);
        option(() -> "Corner: " + (new String[] {"Top left", "Top right", "Bottom left", "Bottom right"})[settings.corner],
                () -> settings.corner = (settings.corner + 1) % 4);
        option(() -> "Opacity: " + settings.opacity + "%", () -> settings.opacity = settings.opacity >= 100 ? 40 : settings.opacity + 10);
        // Zoom cycles 1, 2, 4, 8. With textures on, the label shows 8 / zoom, so zoom 2 reads 4
        // px/block.
        option(() -> settings.textures ? "Zoom: " + (8 / settings.zoom)  + " px/block" : "Blocks/pixel: " + settings.zoom, () -> settings.zoom = settings.zoom >= 8 ? 1 : settings.zoom * 2);
        option(() -> "Block textures: " + onOff(settings.textures), () -> settings.textures = !settings.textures);
        option(() -> "Entities: " + onOff(settings.entities), () -> settings.entities = !settings.entities);
        // The cap cycles 0 (No limit), 8, 16, 24, 48, then back to 0. Any in-between value jumps
        // to the next step above it.
        option(() -> "Mobs per type: " + (settings.mobCap <= 0 ? "No limit" : settings.mobCap), () -> settings.mobCap = settings.mobCap <= 0 ? 8 : settings.mobCap >= 48 ? 0 : settings.mobCap < 16 ? 16 : settings.mobCap < 24 ? 24 : 48);
        option(() -> "Markers: " + onOff(settings.markers), () -> settings.markers = !settings.markers);
        section("Map");
        option(() -> "Claims (world map): " + onOff(settings.claims), () -> settings.claims = !settings.claims);
        option(() -> "Chunk grid: " + onOff(settings.grid), () -> settings.grid = !settings.grid);
        option(() -> "Map view: " + (new String[] {"Surface", "Topography", "Night"})[settings.terrainView], () -> settings.terrainView = (settings.terrainView + 1) % 3);
        option(() -> "Cave layers: " + (ClientState.caveAllowed() ? new String[] { "Off", "Auto (roof 3+)", "Always" }[settings.caveMode] : "Server disabled"), () -> {
            // When the server forbids cave layers, the mode stays unchanged, but option still
            // saves and refreshes afterwards.
            if (!ClientState.caveAllowed()) {
                ClientState.announceLayer();
                return;
            }
            settings.caveMode = (settings.caveMode + 1) % 3;
            ClientState.forcedLayer = ClientState.AUTO;
        });
        option(() -> "Share terrain: " + onOff(settings.shareTerrain), () -> settings.shareTerrain = !settings.shareTerrain);
        // Picks the first claim in the player's chunk and dimension that is owned by the player's
        // team, so other teams' claims get no buttons.
        Model.Claim current = ClientState.claims.stream()
                .filter(claim -> claim.dimension().equals(ClientState.dimension())
                        && claim.x() == minecraft.player.chunkPosition().x
                        && claim.z() == minecraft.player.chunkPosition().z
                        && claim.owner().equals(ClientState.team))
                .findFirst()
                .orElse(null);
        if (current != null) {
            section("This claim");
            // Each button resends all three flags from the captured claim with only its own flag
            // flipped.
            option(() -> "Visitors: " + onOff(current.visitors()), () -> permissions(current, !current.visitors(), current.pvp(), current.allies()));
            option(() -> "PvP: " + onOff(current.pvp()), () -> permissions(current, current.visitors(), !current.pvp(), current.allies()));
            option(() -> "Allies: " + onOff(current.allies()), () -> permissions(current, current.visitors(), current.pvp(), !current.allies()));
        }
        // The panel ends 4 px below the last row, counting a partly filled row as full, and is at
        // least 60 px tall. Done goes 8 px below it, clamped to 28 px above the screen bottom.
        panelBottom = Math.max(panelTop + 60, rowY + (column != 0 ? 21 : 0) + 4);
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 60, Math.min(height - 28, panelBottom + 8), 120, 18).build(AtlasButton::new));
    }

    private static String onOff(boolean value) {
        return value ? "On" : "Off";
    }

    private void permissions(Model.Claim claim, boolean visitors, boolean pvp, boolean allies) {
        ClientState.send(Map.of("action", "permissions", "x", claim.x(), "z", claim.z(),
                "visitors", visitors, "pvp", pvp, "allies", allies));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        Ui.background(graphics, width, height);
        Ui.panel(graphics, panelLeft, panelTop - 4, panelWidth, panelBottom - panelTop + 8);
        Ui.title(graphics, font, "FENMELOR SETTINGS", width / 2, 10);
        for (Header header : headers) {
            Ui.section(graphics, font, header.text(), header.x(), header.y(), header.width());
        }
        // Shows team limits when the server side is present, otherwise a client-only notice. It is
        // trimmed to the screen width less 16 px.
        String note = ClientState.server
                ? "Team limits: " + ClientState.claimLimit + " claims / " + ClientState.loadLimit + " loaded chunks"
                : "Client-only map: claims require FenmeLor on the server.";
        graphics.drawCenteredString(font, font.plainSubstrByWidth(note, width - 16), width / 2,
                Math.min(height - 12, panelBottom + 32), Ui.MUTED);
        for (Renderable control : renderables) {
            control.render(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
