// Stand-in for Waystones (the API: placing, finding, activating and travelling between waystones), written from this project's calls.
package net.blay09.mods.waystones.api;

import com.mojang.datafixers.util.Either;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class WaystonesAPI {
    /** The waystone block, registered once in BuiltInRegistries.BLOCK when this class loads. */
    public static final Block WAYSTONE = new Block("waystones:waystone", 0x8F7BFF, true);
    // Plain static maps: a restart of the stand-in server forgets them (its levels are new), and so
    // does a new run of the host.
    private static final Map<String, Waystone> PLACED = new HashMap<>();
    private static final Map<UUID, Set<Waystone>> ACTIVATED = new HashMap<>();
    private static boolean registered;

    /** The host calls this once when the waystones stand-in is loaded: right-clicking a waystone block activates it. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // Lowest priority and no cancelled events: a click that claim protection refuses activates nothing.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlayerInteractEvent.RightClickBlock.class, event -> {
            if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof ServerPlayer player)
                at(level, event.getPos()).ifPresent(stone -> {
                    if (activated(player).add(stone)) player.displayClientMessage(Component.literal("Activated " + stone.getName().getString()), false);
                });
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> { PLACED.clear(); ACTIVATED.clear(); });
    }

    /** Any waystone block in the level is a waystone, also one placed by hand. */
    private static Optional<Waystone> at(Level level, BlockPos pos) {
        if (!level.getBlockState(pos).is(WAYSTONE)) return Optional.empty();
        return Optional.of(PLACED.computeIfAbsent(level.dimension().location() + " " + pos, key -> new Waystone(level, pos, WAYSTONE)));
    }

    private static Set<Waystone> activated(Player player) { return ACTIVATED.computeIfAbsent(player.getUUID(), ignored -> new LinkedHashSet<>()); }

    public static List<Waystone> getActivatedWaystones(Player player) { return List.copyOf(activated(player)); }

    public static Optional<Waystone> getWaystoneAt(ServerLevel level, BlockPos pos) { return at(level, pos); }

    /** Places the style's block on a free (air) spot; only the waystone block makes a waystone. */
    public static Optional<Waystone> placeWaystone(Level level, BlockPos pos, WaystoneStyle style) {
        if (BuiltInRegistries.BLOCK.get(style.blockId()) != WAYSTONE || !level.getBlockState(pos).isAir()) return Optional.empty();
        level.setBlock(pos, WAYSTONE.defaultBlockState(), 3);
        return at(level, pos);
    }

    public static void activateWaystone(ServerPlayer player, Waystone waystone) { activated(player).add(waystone); }

    public static Either<WaystoneTeleportContext, Component> createDefaultTeleportContext(Entity entity, Waystone waystone, Consumer<WaystoneTeleportContext> init) {
        if (!waystone.isValid()) return Either.right(Component.literal("The destination Waystone is gone."));
        WaystoneTeleportContext context = new WaystoneTeleportContext(entity, waystone);
        init.accept(context);
        return Either.left(context);
    }

    /** Left: the entities moved; right: why nobody moved. Done at once, so the future is already complete. */
    public static CompletableFuture<Either<List<Entity>, Component>> tryTeleportAsync(WaystoneTeleportContext context) {
        return CompletableFuture.completedFuture(teleport(context));
    }

    private static Either<List<Entity>, Component> teleport(WaystoneTeleportContext context) {
        Waystone to = context.destination;
        if (!(context.entity instanceof ServerPlayer player)) return Either.right(Component.literal("Only players travel by Waystone here."));
        if (!to.isValid()) return Either.right(Component.literal("The destination Waystone is gone."));
        Set<Waystone> known = activated(player);
        if (!known.contains(to)) return Either.right(Component.literal("The destination Waystone is not activated."));
        if (context.from != null && (!context.from.isValid() || !known.contains(context.from))) return Either.right(Component.literal("The source Waystone is not usable."));
        ServerLevel level = player.getServer().getLevel(to.getDimension());
        if (level == null) return Either.right(Component.literal("The destination dimension is unknown."));
        // Lands on the first side of the stone with room for a player, else on top of it.
        BlockPos spot = to.getPos().above();
        for (BlockPos side : List.of(to.getPos().east(), to.getPos().west(), to.getPos().offset(0, 0, 1), to.getPos().offset(0, 0, -1)))
            if (!level.getBlockState(side).canOcclude() && !level.getBlockState(side.above()).canOcclude()) { spot = side; break; }
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot(), player.getXRot());
        return Either.left(List.of(player));
    }

    private WaystonesAPI() {}
}
