// Stand-in for the NeoForge loader and the Minecraft 1.21.1 game loop: one integrated server and one client in this JVM, driven by typed lines.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Game {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final Path gameDir;
    private final Map<String, ModContainer> containers = new HashMap<>();
    private final RegisterTicketControllersEvent tickets = new RegisterTicketControllersEvent();
    private final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    private final RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();
    public MinecraftServer server;
    public Minecraft mc;
    private String playerName;
    private int mouseX, mouseY;

    /** Stand-in mods named in the system property standin.mods (ftbteams, waystones) are loaded too. */
    public Game(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
        System.setProperty("standin.gamedir", this.gameDir.toString());
        for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) ModList.get().mods.add(id.trim());
        if (ModList.get().isLoaded("ftbteams")) dev.ftb.mods.ftbteams.api.FTBTeamsAPI.register();
        if (ModList.get().isLoaded("waystones")) net.blay09.mods.waystones.api.WaystonesAPI.register();
    }

    public ModContainer container(String id) { return containers.computeIfAbsent(id, ModContainer::new); }

    /** The loader's registration events on the mod bus, once every mod is constructed. */
    public void register() {
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(tickets);
        modBus.post(keys);
        // The controls list shows each key mapping and its category by their names in the mods' en_us.json; a missing one is an error.
        Map<String, String> names = new HashMap<>();
        for (String id : containers.keySet()) {
            var in = Game.class.getClassLoader().getResourceAsStream("assets/" + id + "/lang/en_us.json");
            if (in != null) names.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
        }
        for (KeyMapping mapping : keys.mappings) for (String key : List.of(mapping.getName(), mapping.getCategory())) if (!names.containsKey(key)) throw new IllegalStateException("Missing translation for " + key);
        modBus.post(layers);
        modBus.post(new TextureAtlasStitchedEvent());
    }

    /** Starts the server on the world folder and joins the client's player; with standin.server set, the client plays a server at that address that lacks the mod, or has it with standin.modded. */
    public void start(String name) {
        playerName = name;
        for (ModContainer container : containers.values()) {
            var spec = container.configs.get(ModConfig.Type.SERVER);
            if (spec != null) spec.load(gameDir.resolve("serverconfig").resolve(container.getModId() + "-server.toml"));
        }
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        for (TicketController controller : tickets.controllers) for (ServerLevel level : server.getAllLevels()) {
            Map<UUID, Set<Long>> byOwner = new HashMap<>();
            level.forced.forEach((chunk, owners) -> owners.forEach(owner -> byOwner.computeIfAbsent(owner, ignored -> new HashSet<>()).add(chunk)));
            controller.callback().validateTickets(level, new TicketController.TicketHelper(level, byOwner));
        }
        if (mc == null) mc = new Minecraft(gameDir.toFile(), keys.mappings, layers.layers);
        ServerPlayer player = join(name);
        player.permissionLevel = 4;
        String remote = System.getProperty("standin.server");
        mc.join(player, remote == null || Boolean.getBoolean("standin.modded"), remote);
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), true);
        // Every joining player is placed at 0.5, 64, 0.5 in the overworld, whereas Minecraft puts
        // a player at their saved position or the world spawn.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        server.overworld().entities.add(player);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.level().entities.remove(player);
    }

    public void stop() {
        mc.leave();
        server.stop();
    }

    public void tick() {
        server.tick();
        if (mc.player != null) {
            mc.tick();
            mc.render(mouseX, mouseY);
        }
    }

    /** Runs typed lines until the input ends, or ticks on its own until the game stops when fenmelor.selftest is set. */
    public void run(BufferedReader input) throws IOException {
        for (int i = 0; i < 40; i++) tick();
        if (Boolean.getBoolean("fenmelor.selftest")) {
            for (int i = 0; i < 5000 && mc.running && server.running; i++) tick();
        } else {
            for (String line; mc.running && server.running && (line = input.readLine()) != null; ) {
                try { if (!line.isBlank()) input(line.trim(), mc.serverPlayer); } catch (RuntimeException exception) { System.out.println("Error: " + exception); }
                tick();
            }
        }
        stop();
    }

    private static int i(String text) { return Integer.parseInt(text); }

    /** One typed line, as the local player or, after "as NAME", as another one. */
    public void input(String line, ServerPlayer actor) {
        String[] w = line.split(" +");
        ServerLevel level = actor.serverLevel();
        if (line.startsWith("/")) {
            try { server.commands.execute(line.substring(1), new CommandSourceStack(actor)); }
            catch (CommandSyntaxException exception) { actor.displayClientMessage(Component.literal(exception.getMessage()), false); }
            return;
        }
        switch (w[0]) {
            case "as" -> input(line.substring(line.indexOf(w[1]) + w[1].length()).trim(), server.getPlayerList().getPlayerByName(w[1]));
            case "join" -> join(w[1]);
            case "leave" -> leave(server.getPlayerList().getPlayerByName(w[1]));
            case "op" -> server.getPlayerList().getPlayerByName(w[1]).permissionLevel = w.length > 2 ? i(w[2]) : 2;
            case "tick" -> { for (int n = w.length > 1 ? i(w[1]) : 1; n > 1; n--) tick(); }
            case "restart" -> { stop(); start(playerName); }
            case "tp" -> actor.teleportTo(w.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[4]))) : level, i(w[1]) + 0.5, i(w[2]), i(w[3]) + 0.5, actor.getYRot(), actor.getXRot());
            case "look" -> actor.moveTo(actor.getX(), actor.getY(), actor.getZ(), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            // Setting health to zero posts no death event and drops nothing, unlike a death in
            // Minecraft.
            case "die" -> actor.health = 0;
            case "respawn" -> { actor.health = 20; actor.teleportTo(server.overworld(), 0.5, 64, 0.5, 0, 0); }
            case "summon" -> { for (int n = w.length > 5 ? i(w[5]) : 1; n > 0; n--) { var mob = new LivingEntity(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1])), level); mob.moveTo(i(w[2]) + 0.5, i(w[3]), i(w[4]) + 0.5, 0, 0); level.entities.add(mob); } }
            // The block is set to air without drops, unlike a player breaking it in Minecraft.
            case "break" -> { BlockPos pos = pos(w, 1); if (allowed(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), actor))) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }
            case "place" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w.length > 4 ? w[4] : "stone")).defaultBlockState();
                var event = w.length > 5 ? new BlockEvent.EntityMultiPlaceEvent(level, List.of(new BlockEvent.BlockSnapshot(pos), new BlockEvent.BlockSnapshot(pos.relative(Direction.valueOf(w[5].toUpperCase(Locale.ROOT))))), state, actor) : new BlockEvent.EntityPlaceEvent(level, pos, state, actor);
                if (allowed(event)) { level.setBlock(pos, state, 3); if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) level.setBlock(multi.getReplacedBlockSnapshots().get(1).getPos(), state, 3); }
            }
            // Only the event is posted and reported; unlike the game, no block reacts when it is
            // allowed.
            case "use" -> allowed(new PlayerInteractEvent.RightClickBlock(actor, pos(w, 1), w.length > 4 ? Direction.valueOf(w[4].toUpperCase(Locale.ROOT)) : Direction.UP));
            case "useitem" -> allowed(new PlayerInteractEvent.RightClickItem(actor));
            // A hit deals a fixed 2 damage, where Minecraft uses the attacker's attack damage
            // attribute; a refused attack or a non-living target takes none.
            case "attack" -> { Entity target = entity(level, w[1], actor); if (allowed(new AttackEntityEvent(actor, target)) && target instanceof LivingEntity living) report(living.hurt(new DamageSource(actor), 2), "damage"); }
            case "interact" -> { Entity target = entity(level, w[1], actor); if (allowed(new PlayerInteractEvent.EntityInteractSpecific(actor, target))) allowed(new PlayerInteractEvent.EntityInteract(actor, target)); }
            case "explode" -> {
                BlockPos centre = pos(w, 1);
                int radius = w.length > 4 ? i(w[4]) : 3;
                List<BlockPos> blocks = new ArrayList<>();
                // Takes every non-air block within the sphere, where a Minecraft explosion traces
                // rays that block resistance can stop; for radius 3, the offset (2, 2, 1) counts
                // since 4 + 4 + 1 = 9 is not above 9.
                for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(centre.offset(x, y, z)).isAir()) blocks.add(centre.offset(x, y, z));
                List<Entity> hit = level.entities.stream().filter(entity -> centre.distToCenterSqr(entity.position()) <= radius * radius).toList();
                var event = NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new ArrayList<>(blocks), new ArrayList<>(hit)));
                event.getAffectedBlocks().forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
                // Every living entity in range takes 4 damage with no attacker, while Minecraft
                // scales explosion damage by distance and exposure.
                event.getAffectedEntities().forEach(entity -> { if (entity instanceof LivingEntity living) living.hurt(new DamageSource(null), 4); });
                System.out.println("Explosion removed " + event.getAffectedBlocks().size() + " of " + blocks.size() + " blocks and hit " + event.getAffectedEntities().size() + " of " + hit.size() + " entities.");
            }
            case "piston" -> {
                BlockPos pos = pos(w, 1);
                Direction facing = Direction.valueOf(w[4].toUpperCase(Locale.ROOT));
                var type = w.length > 5 ? PistonEvent.PistonMoveType.RETRACT : PistonEvent.PistonMoveType.EXTEND;
                var event = new PistonEvent.Pre(level, pos, facing, type);
                if (!allowed(event)) return;
                var helper = event.getStructureHelper();
                if (!helper.resolve()) return;
                Direction move = type.isExtend ? facing : facing.getOpposite();
                // Destroyed blocks vanish without drops, whereas a Minecraft piston drops them as
                // items.
                helper.getToDestroy().forEach(gone -> level.setBlock(gone, Blocks.AIR.defaultBlockState(), 3));
                for (BlockPos from : helper.getToPush().reversed()) { level.setBlock(from.relative(move), level.getBlockState(from), 3); level.setBlock(from, Blocks.AIR.defaultBlockState(), 3); }
            }
            case "trample" -> { BlockPos pos = pos(w, 1); if (allowed(new BlockEvent.FarmlandTrampleEvent(level, pos, level.getBlockState(pos), actor))) level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3); }
            case "grief" -> {
                BlockPos pos = pos(w, 1);
                var mob = new LivingEntity(EntityType.ZOMBIE, level);
                mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
                // The mobGriefing gamerule is never read: the event starts at true, so only
                // listeners can stop the grief, whereas the game starts it at the gamerule's
                // value.
                boolean grief = NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(mob, true)).canGrief();
                if (grief) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                report(grief, "mob griefing");
            }
            case "flow" -> report(Fluids.WATER.spread(level, pos(w, 1), Direction.valueOf(w[4].toUpperCase(Locale.ROOT))), "water flow");
            case "clientblock" -> mc.level.setBlock(pos(w, 1), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState(), 3);
            case "key" -> key(w[1]);
            case "config" -> mc.setScreen(((IConfigScreenFactory) container(w[1]).extensions.get(IConfigScreenFactory.class)).createScreen(container(w[1]), null));
            case "click" -> { mouseX = i(w[1]); mouseY = i(w[2]); if (mc.screen != null) { mc.screen.mouseClicked(mouseX, mouseY, 0); if (mc.screen != null) mc.screen.mouseReleased(mouseX, mouseY, 0); } }
            case "drag" -> {
                mouseX = i(w[1]); mouseY = i(w[2]);
                mc.screen.mouseClicked(mouseX, mouseY, 0);
                int toX = i(w[3]), toY = i(w[4]);
                mc.screen.mouseDragged(toX, toY, 0, toX - mouseX, toY - mouseY);
                mc.screen.mouseReleased(mouseX = toX, mouseY = toY, 0);
            }
            case "scroll" -> mc.screen.mouseScrolled(mouseX = i(w[1]), mouseY = i(w[2]), 0, Double.parseDouble(w[3]));
            case "type" -> { for (char c : line.substring(5).toCharArray()) mc.screen.charTyped(c, 0); }
            case "screenshot" -> { mc.render(mouseX, mouseY); Screenshot.grab(mc.gameDirectory, w[1], mc.getMainRenderTarget(), message -> System.out.println(message.getString())); }
            default -> System.out.println("Unknown input: " + line);
        }
    }

    /** A key mapping by its short name (map, waypoint, ...), or a key on the open screen: escape, enter, backspace, tab. */
    private void key(String name) {
        for (KeyMapping mapping : mc.keyMappings) if (mapping.getName().endsWith("." + name)) { mapping.click(); return; }
        int code = switch (name) { case "escape" -> 256; case "enter" -> 257; case "tab" -> 258; case "backspace" -> 259; default -> throw new IllegalArgumentException("No key " + name); };
        if (mc.screen != null) mc.screen.keyPressed(code, 0, 0);
    }

    private static BlockPos pos(String[] w, int from) { return new BlockPos(i(w[from]), i(w[from + 1]), i(w[from + 2])); }

    /** A player by name, else the nearest entity of that type. */
    private Entity entity(ServerLevel level, String name, ServerPlayer actor) {
        Entity player = server.getPlayerList().getPlayerByName(name);
        if (player != null) return player;
        var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(name));
        return level.entities.stream().filter(entity -> entity.getType() == type).min(Comparator.comparingDouble(entity -> entity.distanceToSqr(actor))).orElseThrow();
    }

    /** Posts the event; what a listener cancelled doesn't happen. */
    private static boolean allowed(net.neoforged.bus.api.Event event) {
        boolean allowed = !((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
        report(allowed, event.getClass().getSimpleName());
        return allowed;
    }

    private static void report(boolean allowed, String what) { System.out.println((allowed ? "Allowed: " : "Refused: ") + what); }
}
