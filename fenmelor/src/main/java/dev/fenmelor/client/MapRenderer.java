/*
 * Draws a HUD minimap and on-screen waypoint labels from map colors, waypoints and nearby
 * entities. updateMini draws a 128x128 texture by sampling map colors around the player, rotated
 * with the player's heading when rotation is on, and skips the work while a hash of its inputs is
 * unchanged. hud then stretches that texture to the configured size and draws markers, entities, a
 * player arrow, compass letters and an info panel over it. The static texture, its id, the last
 * hash and the validity flag are shared by updateMini, hud and clear, and hud draws nothing until
 * updateMini has registered the texture.
 */
package dev.fenmelor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.fenmelor.Model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MapRenderer {
    /**
     * minimap and miniId stay null until updateMini runs with a player present and the map
     * enabled, and clear sets them back to null.
     */
    private static DynamicTexture minimap;
    private static ResourceLocation miniId;
    /**
     * Hash of the inputs used for the last redraw; updateMini compares against it only while
     * miniValid is true.
     */
    private static int miniSignature;
    private static boolean miniValid;

    private MapRenderer() {
    }

    /**
     * Draws a marker centred on (x, y). Textured icons go straight to Icons. Flag and cross are
     * built from a dark outline fill and then a colored fill one pixel smaller. Any other icon
     * becomes a diamond.
     */
    public static void marker(GuiGraphics graphics, int x, int y, int argb, String icon) {
        // Forces full alpha, so a color stored without an alpha byte, such as 0x3366CC, still
        // draws opaque.
        argb |= 0xFF000000;
        if (Icons.isTextured(icon)) {
            Icons.draw(graphics, icon, x, y);
            return;
        }
        if (icon.equals("flag")) {
            graphics.fill(x - 2, y - 5, x + 2, y + 6, 0xFF04182A);
            graphics.fill(x - 2, y - 5, x + 7, y + 1, 0xFF04182A);
            graphics.fill(x - 1, y - 4, x + 1, y + 5, argb);
            graphics.fill(x + 1, y - 4, x + 6, y, argb);
        } else if (icon.equals("cross")) {
            graphics.fill(x - 2, y - 5, x + 3, y + 6, 0xFF04182A);
            graphics.fill(x - 5, y - 2, x + 6, y + 3, 0xFF04182A);
            graphics.fill(x - 1, y - 4, x + 2, y + 5, argb);
            graphics.fill(x - 4, y - 1, x + 5, y + 2, argb);
        } else {
            // Outline row i spans 2*(5-|i|)+3 pixels, so row 0 is 13 wide and rows ±5 are 3 wide.
            // The inner loop uses half-width 4, which leaves a dark border around the colored
            // diamond.
            for (int i = -5; i <= 5; i++) {
                int half = 5 - Math.abs(i);
                graphics.fill(x - half - 1, y + i, x + half + 2, y + i + 1, 0xFF04182A);
            }
            for (int i = -4; i <= 4; i++) {
                int half = 4 - Math.abs(i);
                graphics.fill(x - half, y + i, x + half + 1, y + i + 1, argb);
            }
            // Translucent white highlight covering the centre pixel and the one above it.
            graphics.fill(x, y - 1, x + 1, y + 1, 0x66FFFFFF);
        }
    }

    /**
     * A waypoint whose category is Death, in any letter case, gets the death icon whatever icon it
     * stores.
     */
    public static String iconOf(Model.Waypoint w) {
        return "Death".equalsIgnoreCase(w.category()) ? "death" : w.icon();
    }

    // Swaps the red and blue channels, as NativeImage stores pixels as ABGR.
    public static int abgr(int argb) {
        // For example, 0xFF112233 becomes 0xFF332211. Masking with 0xFF after the arithmetic shift
        // drops the sign bits of the alpha byte.
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    /**
     * Resets all state, so the next updateMini call allocates and registers a new texture and
     * redraws it in full.
     */
    public static void clear() {
        if (miniId != null) Minecraft.getInstance().getTextureManager().release(miniId);
        miniId = null;
        minimap = null;
        miniValid = false;
    }

    /**
     * With textures on, each minimap pixel covers zoom/8 blocks, so zoom 4 gives 0.5. Otherwise
     * each pixel covers zoom blocks.
     */
    public static double blocksPerPixel() {
        return ClientState.settings.textures ? ClientState.settings.zoom / 8.0 : ClientState.settings.zoom;
    }

    public static void updateMini() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !ClientState.settings.enabled) return;

        // Creates the texture lazily. A new texture is marked invalid so that the hash check
        // cannot skip its first draw.
        if (minimap == null) {
            minimap = new DynamicTexture(128, 128, false);
            miniId = mc.getTextureManager().register("fenmelor_mini", minimap);
            miniValid = false;
        }

        ClientSettings s = ClientState.settings;
        String dim = ClientState.dimension();
        int layer = ClientState.layer();
        // Skip redrawing while nothing that affects the minimap image has changed.
        int sig = Objects.hash(Math.round(mc.player.getX() * 8), Math.round(mc.player.getZ() * 8),
                s.rotate ? Math.round(mc.player.getYRot() * 4F) : 0, ClientState.MAP.revision,
                s.rotate, s.zoom, s.textures, s.round, s.grid, s.terrainView, layer, dim);
        // Position is rounded to 1/8 block and yaw to 1/4 degree, with yaw counted only when
        // rotating, so smaller movements reuse the existing image.
        if (miniValid && sig == miniSignature) return;
        miniSignature = sig;
        miniValid = true;

        // The angle is yaw+180 degrees with rotation on and 0 otherwise. At 0, image rows grow
        // toward +Z, so north (-Z) is at the top.
        double a = angle();
        double cos = Math.cos(a), sin = Math.sin(a);
        double bpp = blocksPerPixel();
        // Texture colors are requested only when a pixel covers at most half a block.
        boolean images = s.textures && bpp <= 0.5;
        boolean round = s.round;

        MapStore.Sampler sampler = ClientState.MAP.sampler(dim, layer);
        NativeImage image = minimap.getPixels();

        for (int py = 0; py < 128; py++) {
            for (int px = 0; px < 128; px++) {
                // Round maps make pixels more than 64 from the centre 63.5 fully transparent (64
                // squared is 4096).
                if (round) {
                    double dx = px - 63.5, dy = py - 63.5;
                    if (dx * dx + dy * dy > 4096) {
                        image.setPixelRGBA(px, py, 0);
                        continue;
                    }
                }
                // The pixel offset from the centre is scaled to blocks, rotated by the angle and
                // added to the player position. Pixel (127, 63) with bpp 1 and angle 0 samples
                // 63.5 blocks east.
                double ox = (px - 63.5) * bpp, oz = (py - 63.5) * bpp;
                double wx = mc.player.getX() + ox * cos - oz * sin;
                double wz = mc.player.getZ() + ox * sin + oz * cos;
                int color = sampler.color(wx, wz, images);
                // Grid lines fall on coordinates that are multiples of 16. floorMod keeps
                // negatives aligned, so -16 gives 0 and -1 gives 15. With texture sampling, lines
                // appear only at 0.25 blocks per pixel or coarser.
                if (s.grid && (Math.floorMod((int) Math.floor(wx), 16) == 0 || Math.floorMod((int) Math.floor(wz), 16) == 0)
                        && (!images || bpp >= 0.25)) {
                    color = 0xFF5F9FC4;
                }
                // Colors are handled as ARGB and converted to ABGR for the image.
                image.setPixelRGBA(px, py, abgr(color));
            }
        }
        // Without the upload, the changed pixels would not reach the texture that hud draws.
        minimap.upload();
    }

    /**
     * Keeps living, visible, non-spectator entities other than the player that pass the height
     * check and lie within radius horizontally.
     */
    public static List<Entity> visibleEntities(double radius) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        List<Entity> out = new ArrayList<>();
        double rr = radius * radius;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == player || !(entity instanceof LivingEntity) || entity.isInvisible() || entity.isSpectator()) continue;
            if (!RadarVisibility.withinHeight(player.getBlockY(), entity.getBlockY())) continue;
            double dx = entity.getX() - player.getX(), dz = entity.getZ() - player.getZ();
            if (dx * dx + dz * dz > rr) continue;
            out.add(entity);
        }
        int cap = ClientState.settings.mobCap;
        // When mobCap is positive and the total exceeds it, entities are sorted nearest first and
        // at most cap of each icon kind are kept. With cap 2 and five zombies, the two closest
        // zombies remain.
        if (cap > 0 && out.size() > cap) {
            out.sort(Comparator.<Entity>comparingDouble(e -> e.distanceToSqr(player)));
            Map<String, Integer> counts = new HashMap<>();
            List<Entity> capped = new ArrayList<>();
            for (Entity entity : out) {
                String kind = Icons.forEntity(entity);
                // Because of short-circuiting, player icons are never counted or dropped.
                if (kind.equals("player") || counts.merge(kind, 1, Integer::sum) <= cap) {
                    capped.add(entity);
                }
            }
            return capped;
        }
        return out;
    }

    private static double angle() {
        return ClientState.settings.rotate ? Math.toRadians(Minecraft.getInstance().player.getYRot() + 180.0F) : 0.0;
    }

    /**
     * Uses waypoints flagged for the minimap or for the world map, depending on minimapOnly, and
     * then appends ClientState.markers unfiltered. Dimensions are not checked here, and the list
     * is empty when markers are off.
     */
    public static List<Model.Marker> markers(boolean minimapOnly) {
        List<Model.Marker> out = new ArrayList<>();
        if (ClientState.settings.markers) {
            for (Model.Waypoint w : ClientState.allWaypoints()) {
                if (minimapOnly ? w.minimap() : w.worldmap()) {
                    out.add(new Model.Marker(w.name(), w.dimension(), w.x(), w.y(), w.z(), w.color(), iconOf(w)));
                }
            }
            out.addAll(ClientState.markers);
        }
        return out;
    }

    /**
     * Places a letter 7 pixels inside the edge in direction (dx, dz). Dividing by the Euclidean
     * length puts it on a circle, and dividing by the larger component puts it on a square's edge.
     * Direction (0, -1) with radius 50 lands 43 pixels above the centre.
     */
    private static void compass(GuiGraphics graphics, String letter, double dx, double dz, int cx, int cy, double radius, boolean round, int color) {
        double norm = round ? Math.hypot(dx, dz) : Math.max(Math.abs(dx), Math.abs(dz));
        double edge = radius - 7;
        int px = (int) Math.round(cx + dx / norm * edge);
        int py = (int) Math.round(cy + dz / norm * edge);
        Font font = Minecraft.getInstance().font;
        Ui.disc(graphics, px, py, 5, 0xAA04182A);
        graphics.drawString(font, letter, px - font.width(letter) / 2 + 1, py - 4, color, true);
    }

    public static void hud(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui || !ClientState.settings.enabled) return;
        // Draws nothing until updateMini has registered the texture, and nothing while the world
        // map screen is open.
        if (miniId == null || mc.screen instanceof WorldMapScreen) return;
        ClientSettings s = ClientState.settings;
        Font font = mc.font;

        // In-world waypoint labels appear only when no screen is open.
        if (mc.screen == null && s.markers) {
            worldWaypoints(graphics);
        }

        // Finds the nearest HUD waypoint in this dimension by horizontal distance. If one exists,
        // the panel gets a third line.
        Model.Waypoint nearestHud = ClientState.allWaypoints().stream()
                .filter(w -> w.hud() && w.dimension().equals(ClientState.dimension()))
                .min(Comparator.comparingDouble(w -> Math.hypot(w.x() - mc.player.getX(), w.z() - mc.player.getZ())))
                .orElse(null);
        int infoLines = 2 + (nearestHud != null ? 1 : 0);
        int panelHeight = infoLines * 11 + 10;
        // The size is s.size capped to fit the GUI, but never below 48. A GUI height of 240 with a
        // 43-pixel panel caps it at 157.
        int space = Math.max(48, Math.min(s.size, Math.min(graphics.guiWidth() - 20, graphics.guiHeight() - panelHeight - 40)));
        // Odd corner values put the map on the right, and values of 2 or more put it at the
        // bottom.
        boolean right = s.corner % 2 == 1, bottom = s.corner >= 2;
        boolean round = s.round;

        int x = right ? graphics.guiWidth() - space - 10 : 10;
        int y = bottom ? graphics.guiHeight() - space - panelHeight - 22 : 26;
        int cx = x + space / 2, cy = y + space / 2;
        double radius = space / 2.0;

        // Four nested discs, each one pixel smaller, form a three-ring border around the dark
        // background.
        if (round) {
            Ui.disc(graphics, cx, cy, space / 2 + 3, 0xFF04182A);
            Ui.disc(graphics, cx, cy, space / 2 + 2, 0xFFD6F5FF);
            Ui.disc(graphics, cx, cy, space / 2 + 1, 0xFF2F95D4);
            Ui.disc(graphics, cx, cy, space / 2, 0xFF0A1E30);
        } else {
            graphics.fill(x, y, x + space, y + space, 0xFF0A1E30);
        }

        RenderSystem.enableBlend();
        // Opacity is a percentage turned into alpha, which only applies while blending is on. The
        // color is reset afterwards so later draws are not tinted.
        graphics.setColor(1, 1, 1, s.opacity / 100f);
        graphics.blit(miniId, x, y, space, space, 0.0F, 0.0F, 128, 128, 128, 128);
        graphics.setColor(1, 1, 1, 1);
        RenderSystem.disableBlend();

        // GUI pixels per block: space pixels show 128*bpp blocks, so space 128 and bpp 2 give 0.5.
        double scale = space / (128.0 * blocksPerPixel());
        double a = angle(), cos = Math.cos(a), sin = Math.sin(a);

        graphics.enableScissor(x, y, x + space, y + space);
        for (Model.Marker m : markers(true)) {
            if (!m.dimension().equals(ClientState.dimension())) continue;
            double dx = m.x() - mc.player.getX(), dz = m.z() - mc.player.getZ();
            // Rotates the world offset by the inverse of the updateMini rotation, so markers line
            // up with the image.
            double rx = (dx * cos + dz * sin) * scale, ry = (-dx * sin + dz * cos) * scale;
            double limit = radius - 5;
            // Markers beyond the edge are pinned 5 pixels inside it, along their direction on
            // round maps or per axis on square ones.
            if (round) {
                double len = Math.hypot(rx, ry);
                if (len > limit) {
                    rx = rx / len * limit;
                    ry = ry / len * limit;
                }
            } else {
                rx = Math.clamp(rx, -limit, limit);
                ry = Math.clamp(ry, -limit, limit);
            }
            marker(graphics, (int) Math.round(cx + rx), (int) Math.round(cy + ry), m.color(), m.kind());
        }

        if (s.entities && ClientState.entities) {
            // The block radius is the half-width times 1.5 plus 4, which covers the square's
            // corners (factor about 1.41). Entities outside the drawable area are dropped rather
            // than pinned.
            for (Entity entity : visibleEntities(radius / scale * 1.5 + 4)) {
                double dx = entity.getX() - mc.player.getX(), dz = entity.getZ() - mc.player.getZ();
                double rx = (dx * cos + dz * sin) * scale, ry = (-dx * sin + dz * cos) * scale;
                if (round ? Math.hypot(rx, ry) > radius - 5 : Math.abs(rx) > radius - 5 || Math.abs(ry) > radius - 5) continue;
                int ex = (int) Math.round(cx + rx), ey = (int) Math.round(cy + ry);
                Icons.draw(graphics, Icons.forEntity(entity), ex, ey);
            }
        }

        // With a rotating map the arrow angle stays 0. Otherwise it follows yaw+180.
        Ui.arrow(graphics, cx, cy, s.rotate ? 0F : mc.player.getYRot() + 180F, 0xFFFFFFFF);
        graphics.disableScissor();
        // Drawn after the scissor is disabled, because the frame extends 5 pixels outside the map.
        if (!round) Ui.sprite(graphics, "map_frame", x - 5, y - 5, space + 10, space + 10);

        // (-sin, -cos) is where world -Z lands under the marker rotation, straight up at angle 0.
        // The E, S and W letters appear only on rotating maps.
        compass(graphics, "N", -sin, -cos, cx, cy, radius, round, 0xFF7FDCFF);
        if (s.rotate) {
            compass(graphics, "E", cos, -sin, cx, cy, radius, round, 0xFFEAF8FF);
            compass(graphics, "S", sin, cos, cx, cy, radius, round, 0xFFEAF8FF);
            compass(graphics, "W", -cos, sin, cx, cy, radius, round, 0xFFEAF8FF);
        }

        int infoX = round ? x - 4 : x - 5, infoW = round ? space + 8 : space + 10, infoY = y + space + (round ? 6 : 7);
        Ui.sprite(graphics, "panel", infoX, infoY, infoW, panelHeight);
        int textX = infoX + 8, maxW = infoW - 14;
        graphics.drawString(font, font.plainSubstrByWidth(mc.player.getBlockX() + ", " + mc.player.getBlockY() + ", " + mc.player.getBlockZ(), maxW), textX, infoY + 6, 0xFFFFFFFF, true);
        String biome = mc.level.getBiome(mc.player.blockPosition()).unwrapKey()
                .map(k -> Ui.pretty(k.location().getPath()))
                .orElse("Unknown");
        // Integer.MIN_VALUE means the surface view, which shows the dimension name. Otherwise the
        // label shows a 16-block cave slice, so layer 32 reads Cave 32-47.
        String layerLabel = ClientState.layer() == Integer.MIN_VALUE
                ? Ui.dimensionName(ClientState.dimension())
                : "Cave " + ClientState.layer() + "-" + (ClientState.layer() + 15);
        graphics.drawString(font, font.plainSubstrByWidth(biome + "  |  " + layerLabel, maxW), textX, infoY + 17, 0xFFA6CDE3, false);
        if (nearestHud != null) {
            int d = (int) Math.hypot(nearestHud.x() - mc.player.getX(), nearestHud.z() - mc.player.getZ());
            graphics.drawString(font, font.plainSubstrByWidth(nearestHud.name() + "  " + d + "m", maxW), textX, infoY + 28, nearestHud.color() | 0xFF000000, true);
        }
    }

    /**
     * Projects up to twelve nearest HUD waypoints onto the screen. Each offset from the camera is
     * rotated into view space by the inverse camera rotation and then divided by depth.
     */
    private static void worldWaypoints(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        Camera cam = mc.gameRenderer.getMainCamera();
        Quaternionf inv = new Quaternionf(cam.rotation()).conjugate();
        // Focal length in GUI pixels comes from the vertical field of view. Fov 70 with GUI height
        // 240 gives 240/(2·tan 35°) ≈ 171.
        double tanHalf = Math.tan(Math.toRadians(mc.options.fov().get() / 2.0));
        double focal = graphics.guiHeight() / (2.0 * tanHalf);
        List<Model.Waypoint> visible = ClientState.allWaypoints().stream()
                .filter(w -> w.hud() && w.dimension().equals(ClientState.dimension()))
                .sorted(Comparator.comparingDouble(w -> Math.hypot(w.x() - mc.player.getX(), w.z() - mc.player.getZ())))
                .limit(12).toList();
        for (Model.Waypoint w : visible) {
            double dist = mc.player.position().distanceTo(new Vec3(w.x() + 0.5, w.y(), w.z() + 0.5));
            // Waypoints closer than 8 blocks, measured in 3D to the block centre, get no label.
            if (dist < 8) continue;
            Vector3f v = new Vector3f(
                    (float) (w.x() + 0.5 - cam.getPosition().x),
                    (float) (w.y() + 1.5 - cam.getPosition().y),
                    (float) (w.z() + 0.5 - cam.getPosition().z));
            v.rotate(inv);
            // View space looks down -Z. Points behind the camera or within 0.1 of its plane are
            // skipped, which also avoids dividing by zero.
            if (v.z >= -0.1F) continue;
            int sx = (int) (graphics.guiWidth() / 2.0 + v.x / -v.z * focal);
            int sy = (int) (graphics.guiHeight() / 2.0 - v.y / -v.z * focal);
            // The margins keep both the marker and the label box below it on screen.
            if (sx < 20 || sx > graphics.guiWidth() - 20 || sy < 20 || sy > graphics.guiHeight() - 25) continue;
            marker(graphics, sx, sy, w.color(), iconOf(w));
            String label = w.name() + "  " + (int) dist + "m";
            int tw = mc.font.width(label);
            // The background box is sized from the label's width, with a few pixels of padding.
            graphics.fill(sx - tw / 2 - 3, sy + 6, sx + tw / 2 + 4, sy + 17, 0x99000000);
            graphics.drawCenteredString(mc.font, label, sx, sy + 8, w.color() | 0xFF000000);
        }
    }

}
