package dev.fenmelor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.fenmelor.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The full-screen map of the player's dimension and layer: terrain, claims, markers, entities and
 * the player. The hand tool pans by dragging and the wheel zooms; the claim tools drag a rectangle
 * of chunks and send it to the server, which checks the size and the rights.
 */
public final class WorldMapScreen extends Screen {
    // The top bar holds the labels and the bottom bar the buttons; the map runs under both.
    private static final int TOP = 16, BOTTOM = 22;
    private final List<Button> serverTools = new ArrayList<>();
    private DynamicTexture texture;
    private ResourceLocation textureId;
    private Integer signature;
    // NaN until the first init centres the view on the player; later inits (a resize, a return
    // from another screen) keep the view. The scale is in GUI pixels per block.
    private double centerX = Double.NaN, centerZ, scale = 1;
    private String tool = "hand";
    private boolean panning, selecting;
    private int fromX, fromZ, toX, toZ, buttonX;

    public WorldMapScreen() { super(Component.literal("World map")); }

    /** World coordinate at a screen position: the screen's middle shows the view centre. */
    static double world(double screen, double centre, double scale, int size) { return centre + (screen - size / 2.0) / scale; }
    static int blockAt(double screen, double centre, double scale, int size) { return (int) Math.floor(world(screen, centre, scale, size)); }
    static int screenAt(double world, double centre, double scale, int size) { return (int) Math.floor(size / 2.0 + (world - centre) * scale); }
    /** The centre that puts a world coordinate at a screen position: the inverse of world(), used to zoom about the cursor. */
    static double centreFor(double world, double screen, double scale, int size) { return world - (screen - size / 2.0) / scale; }
    /** The inclusive chunk rectangle between two block corners given in any order, as {x1, z1, x2, z2} with the smaller corner first. */
    static int[] chunkRect(int fromX, int fromZ, int toX, int toZ) {
        return new int[] {Model.chunkAt(Math.min(fromX, toX)), Model.chunkAt(Math.min(fromZ, toZ)), Model.chunkAt(Math.max(fromX, toX)), Model.chunkAt(Math.max(fromZ, toZ))};
    }
    /** What a claim tool sends for a rectangle, as ServerActions.claims reads it; the server alone enforces the 64-chunk limit. */
    static Map<String, Object> request(String tool, String dimension, int[] rect) {
        return Map.of("action", tool, "dimension", dimension, "x", rect[0], "z", rect[1], "x2", rect[2], "z2", rect[3]);
    }

    @Override protected void init() {
        if (Double.isNaN(centerX)) center();
        // One texel per GUI pixel, so every init (resize or return) makes a texture of the new size.
        release(); texture = new DynamicTexture(width, height, false); textureId = minecraft.getTextureManager().register("fenmelor_world_map", texture); signature = null;
        serverTools.clear(); buttonX = Math.max(2, (width - 15 * 18) / 2);
        String[] tools = {"hand", "claim", "unclaim", "load", "unload"}, tips = {"Pan (drag), zoom (wheel)", "Claim: drag over chunks", "Unclaim: drag over chunks", "Force-load: drag over chunks", "Stop force-loading: drag over chunks"};
        for (int i = 0; i < tools.length; i++) {
            String name = tools[i]; Button button = add(name, tips[i], () -> tool.equals(name), () -> tool = name);
            if (i > 0) serverTools.add(button);
        }
        ClientSettings s = ClientState.settings;
        // Each opened screen gets this map as its parent and returns to it.
        add("pin", "Waypoints", () -> false, () -> minecraft.setScreen(new WaypointListScreen(this)));
        add("gear", "Settings", () -> false, () -> minecraft.setScreen(new SettingsScreen(this)));
        add("gem", "Waystones", () -> false, () -> minecraft.setScreen(new WaystonesScreen(this)));
        add("grid", "Chunk grid", () -> s.grid, () -> { s.grid = !s.grid; s.save(); });
        add("sun", "Map view: Surface, Topography, Night", () -> false, () -> { s.terrainView = (s.terrainView + 1) % 3; s.save(); });
        add("layers", "Automatic cave layer", () -> ClientState.forcedLayer == ClientState.AUTO, () -> { ClientState.layerAuto(); ClientState.announceLayer(); });
        add("up", "Layer up", () -> false, () -> { ClientState.layerUp(); ClientState.announceLayer(); });
        add("down", "Layer down", () -> false, () -> { ClientState.layerDown(); ClientState.announceLayer(); });
        add("center", "Back to the player", () -> false, this::center);
        add("close", "Close", () -> false, this::onClose);
    }

    private Button add(String icon, String tip, BooleanSupplier selected, Runnable action) {
        IconButton button = new IconButton(buttonX, height - 19, 16, icon, tip, selected, action); buttonX += 18;
        addRenderableWidget(button); return button;
    }

    private void center() { centerX = minecraft.player.getX(); centerZ = minecraft.player.getZ(); }

    /** Redraws the terrain texture only when the view, the map data or the way it is shaded changed. */
    private void paint(String dimension, int layer) {
        ClientSettings s = ClientState.settings;
        // Block images only at two or more pixels per block, as on the minimap.
        boolean images = s.textures && scale >= 2;
        Integer sig = Objects.hash(centerX, centerZ, scale, ClientState.MAP.revision, s.terrainView, images, layer, dimension);
        if (sig.equals(signature)) return;
        signature = sig;
        MapStore.Sampler sampler = ClientState.MAP.sampler(dimension, layer); NativeImage image = texture.getPixels();
        // Each pixel shows the world at its centre; unmapped places stay transparent over the backdrop.
        for (int py = 0; py < height; py++) for (int px = 0; px < width; px++)
            image.setPixelRGBA(px, py, MapRenderer.abgr(sampler.color(world(px + 0.5, centerX, scale, width), world(py + 0.5, centerZ, scale, height), images)));
        texture.upload();
    }

    /** Fills and outlines an inclusive rectangle of chunks; off-screen ones are skipped. */
    private void chunks(GuiGraphics g, int x1, int z1, int x2, int z2, int color) {
        int left = screenAt(x1 * 16, centerX, scale, width), top = screenAt(z1 * 16, centerZ, scale, height);
        int right = screenAt(x2 * 16 + 16, centerX, scale, width), bottom = screenAt(z2 * 16 + 16, centerZ, scale, height);
        if (right < 0 || bottom < 0 || left > width || top > height) return;
        g.fill(left, top, right, bottom, Ui.alpha(color, 0x50)); g.renderOutline(left, top, right - left, bottom - top, color | 0xFF000000);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        ClientSettings s = ClientState.settings; LocalPlayer player = minecraft.player;
        String dim = ClientState.dimension(); int layer = ClientState.layer();
        g.fill(0, 0, width, height, Ui.BG); paint(dim, layer);
        RenderSystem.enableBlend(); g.blit(textureId, 0, 0, width, height, 0, 0, width, height, width, height); RenderSystem.disableBlend();
        int bx = blockAt(mouseX, centerX, scale, width), bz = blockAt(mouseY, centerZ, scale, height);
        // Chunk lines only while a chunk spans at least 4 pixels.
        if (s.grid && scale >= 0.25) {
            for (int b = Math.floorDiv(blockAt(0, centerX, scale, width), 16) * 16; screenAt(b, centerX, scale, width) <= width; b += 16) { int x = screenAt(b, centerX, scale, width); g.fill(x, 0, x + 1, height, 0x665F9FC4); }
            for (int b = Math.floorDiv(blockAt(0, centerZ, scale, height), 16) * 16; screenAt(b, centerZ, scale, height) <= height; b += 16) { int y = screenAt(b, centerZ, scale, height); g.fill(0, y, width, y + 1, 0x665F9FC4); }
        }
        List<String> tip = null;
        if (s.claims) for (Model.Claim c : ClientState.claims) {
            if (!c.dimension().equals(dim)) continue;
            chunks(g, c.x(), c.z(), c.x(), c.z(), c.color());
            if (c.x() == Model.chunkAt(bx) && c.z() == Model.chunkAt(bz)) tip = List.of(c.name(), "Chunk " + c.x() + ", " + c.z() + (c.loaded() ? "  |  Loaded" : ""), "Visitors " + on(c.visitors()) + "  PvP " + on(c.pvp()) + "  Allies " + on(c.allies()));
        }
        String where = "X " + bx + "  Z " + bz;
        if (selecting) {
            // Lime while the server would accept the size, red past 64 chunks.
            int[] r = chunkRect(fromX, fromZ, toX, toZ); chunks(g, r[0], r[1], r[2], r[3], Model.validArea(r[0], r[1], r[2], r[3]) ? Ui.LIME : 0xFFFF5555);
            where = (r[2] - r[0] + 1) + " x " + (r[3] - r[1] + 1) + " chunks";
        }
        for (Model.Marker m : MapRenderer.markers(false)) {
            if (!m.dimension().equals(dim)) continue;
            int x = screenAt(m.x(), centerX, scale, width), y = screenAt(m.z(), centerZ, scale, height);
            MapRenderer.marker(g, x, y, m.color(), m.kind());
            // A marker under the cursor names itself, in place of the claim beneath it.
            if (Math.abs(x - mouseX) <= 5 && Math.abs(y - mouseY) <= 5) tip = List.of(m.name());
        }
        if (s.entities && ClientState.entities) {
            // visibleEntities measures from the player, so the radius reaches from the player to the farthest screen corner.
            double radius = Math.hypot(centerX - player.getX(), centerZ - player.getZ()) + Math.hypot(width, height) / 2 / scale;
            for (Entity e : MapRenderer.visibleEntities(radius)) Icons.draw(g, Icons.forEntity(e), screenAt(e.getX(), centerX, scale, width), screenAt(e.getZ(), centerZ, scale, height));
        }
        // The map is never rotated: north is up and the arrow turns with the player, as on a fixed minimap.
        Ui.arrow(g, screenAt(player.getX(), centerX, scale, width), screenAt(player.getZ(), centerZ, scale, height), player.getYRot() + 180F, 0xFFFFFFFF);
        g.fill(0, 0, width, TOP, Ui.BAR); g.fill(0, height - BOTTOM, width, height, Ui.BAR);
        g.drawString(font, font.plainSubstrByWidth(Ui.dimensionName(dim) + "  |  " + ClientState.layerLabel(layer) + "  |  " + where, width - 8), 4, 4, Ui.TEXT, false);
        // Claim tools need FenmeLor on the server; the flag can arrive after the screen opened.
        for (Button button : serverTools) button.active = ClientState.server;
        for (Renderable renderable : renderables) renderable.render(g, mouseX, mouseY, delta);
        if (tip != null && onMap(mouseY)) Ui.tooltip(g, font, mouseX, mouseY, tip, width, height);
    }

    private static String on(boolean value) { return value ? "on" : "off"; }
    private boolean onMap(double y) { return y >= TOP && y < height - BOTTOM; }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0 || !onMap(mouseY)) return false;
        // The hand pans while held; a claim tool starts a selection at the block under the cursor.
        if (tool.equals("hand")) panning = true;
        else { selecting = true; fromX = toX = blockAt(mouseX, centerX, scale, width); fromZ = toZ = blockAt(mouseY, centerZ, scale, height); }
        return true;
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (selecting) { toX = blockAt(mouseX, centerX, scale, width); toZ = blockAt(mouseY, centerZ, scale, height); }
        else if (panning) { centerX -= dragX / scale; centerZ -= dragY / scale; }
        else return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        panning = false;
        if (!selecting) return super.mouseReleased(mouseX, mouseY, button);
        selecting = false; toX = blockAt(mouseX, centerX, scale, width); toZ = blockAt(mouseY, centerZ, scale, height);
        ClientState.send(request(tool, ClientState.dimension(), chunkRect(fromX, fromZ, toX, toZ)));
        return true;
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0) return false;
        // Each notch doubles or halves the scale within 1/8 to 8 pixels per block, keeping the block under the cursor in place.
        double wx = world(mouseX, centerX, scale, width), wz = world(mouseY, centerZ, scale, height);
        scale = Math.clamp(scrollY > 0 ? scale * 2 : scale / 2, 0.125, 8);
        centerX = centreFor(wx, mouseX, scale, width); centerZ = centreFor(wz, mouseY, scale, height);
        return true;
    }

    private void release() { if (textureId != null) minecraft.getTextureManager().release(textureId); textureId = null; texture = null; }
    // Opening another screen removes this one too; init makes the texture again on return.
    @Override public void removed() { release(); }
    @Override public void onClose() { minecraft.setScreen(null); }
    @Override public boolean isPauseScreen() { return false; }
}
