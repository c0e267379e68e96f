// Stand-in for Minecraft 1.21.1's integrated server: three flat levels, the player list, ticks and saved data, written from this project's calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final Path worldFolder;
    private int tickCount;
    public boolean running = true;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key, worldFolder.resolve(key.location().getPath()).resolve("data")));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return players; }
    public int getTickCount() { return tickCount; }
    /**
     * Returns a new, empty lookup on each call; the game's lookup gives the server's registries.
     */
    public HolderLookup.Provider registryAccess() { return new HolderLookup.Provider() {}; }
    /**
     * Only clears running; the game's halt stops the server thread and waits for it if asked.
     */
    public void halt(boolean wait) { running = false; }
    /**
     * Always queues the task until the next tick(); the game's server runs a task at once when it
     * is called on the server's own thread.
     */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, the tick event, then chunk loading around players and forced chunks. */
    public void tick() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        levels.values().forEach(ServerLevel::updateLoadedChunks);
    }

    /** Stopping posts the stopping event and writes the saved data of every level. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        levels.values().forEach(level -> level.getDataStorage().save());
        running = false;
    }
}
