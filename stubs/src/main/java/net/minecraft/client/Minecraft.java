// Stand-in for Minecraft 1.21.1's client: the player, its level, screens, key mappings and a software frame, written from this project's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final List<KeyMapping> keyMappings;
    public final Map<ResourceLocation, LayeredDraw.Layer> layers;
    private final TextureManager textures = new TextureManager();
    private final RenderTarget target = new RenderTarget(854, 480);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /** The integrated server's player that this client plays. */
    public ServerPlayer serverPlayer;
    private ClientPacketListener connection;
    private ServerData currentServer;
    public boolean running = true;

    public Minecraft(File gameDirectory, List<KeyMapping> keyMappings, Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.gameDirectory = gameDirectory;
        this.keyMappings = keyMappings;
        this.layers = layers;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Joins as the given server player; a remote address means a server other than the integrated one. */
    public void join(ServerPlayer twin, boolean modded, String remoteAddress) {
        serverPlayer = twin;
        twin.connection.local = true;
        twin.connection.modded = modded;
        connection = new ClientPacketListener(modded);
        currentServer = remoteAddress == null ? null : new ServerData(remoteAddress);
        level = new ClientLevel(twin.serverLevel());
        player = new LocalPlayer(level, twin);
    }

    public void leave() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        serverPlayer.connection.local = false;
        player = null;
        level = null;
        serverPlayer = null;
        connection = null;
    }

    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }
    public boolean isLocalServer() { return currentServer == null; }
    /**
     * Any pause screen pauses here, even online; Minecraft pauses only a singleplayer game not
     * opened to LAN.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public TextureManager getTextureManager() { return textures; }
    public RenderTarget getMainRenderTarget() { return target; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockColors getBlockColors() { return blockColors; }
    /** The chosen GUI scale, capped so that the GUI keeps at least 320 x 240 pixels. */
    public int guiScale() { return Math.max(1, Math.min(options.guiScale().get(), Math.min(target.width / 320, target.height / 240))); }
    public int guiWidth() { return target.width / guiScale(); }
    public int guiHeight() { return target.height / guiScale(); }
    public void stop() { running = false; }

    /**
     * Null just closes here; Minecraft opens the title screen when no level is loaded and the
     * death screen for a dead player.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth(), guiHeight());
    }

    public void resizeDisplay() { if (screen != null) screen.resize(this, guiWidth(), guiHeight()); }

    /** Follows the server player (a new level on a dimension change), loads the chunks in render distance, then posts the tick. */
    public void tick() {
        if (serverPlayer.level() != level.source()) {
            level.loaded.clear();
            level = new ClientLevel(serverPlayer.serverLevel());
            player = new LocalPlayer(level, serverPlayer);
        }
        player.follow(serverPlayer);
        int radius = options.renderDistance().get();
        Set<Long> now = new HashSet<>();
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) now.add(Level.chunkKey(player.chunkPosition().x + x, player.chunkPosition().z + z));
        for (Long key : Set.copyOf(level.loaded)) if (!now.contains(key)) {
            level.loaded.remove(key);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(new LevelChunk(level, new ChunkPos((int) (long) key, (int) (key >> 32)))));
        }
        for (Long key : now) if (level.loaded.add(key)) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(new LevelChunk(level, new ChunkPos((int) (long) key, (int) (key >> 32)))));
        // Only Post is posted; NeoForge also posts ClientTickEvent.Pre at the start of each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: a plain sky and ground for the world, the GUI layers, then the open screen. */
    public void render(int mouseX, int mouseY) {
        for (int y = 0; y < target.height; y++) for (int x = 0; x < target.width; x++) target.image.setPixelRGBA(x, y, y < target.height / 2 ? 0xFFFFA778 : 0xFF3C8A5A);
        GuiGraphics graphics = new GuiGraphics(target.image, guiScale());
        // Layers always get a partial tick of 1 here; Minecraft passes the fraction of the current
        // tick.
        layers.values().forEach(layer -> layer.render(graphics, DeltaTracker.ONE));
        if (screen != null) screen.render(graphics, mouseX, mouseY, 1F);
    }
}
