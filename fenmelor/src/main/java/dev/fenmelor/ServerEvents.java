/*
 * Enforces chunk claims on the server through NeoForge event handlers. Each handler turns a block
 * or entity position into chunk coordinates, looks up the claim in RufusData for that dimension,
 * and cancels or trims the event when the claim forbids the action. denied is the shared
 * permission check for block, interaction, attack and trample events, and territory supplies owner
 * strings for border comparisons. Every 100 ticks the tick handler refreshes chunk tickets for
 * loaded claims and syncs all players, and on shutdown the stop handler releases the tickets. The
 * /fenmelor command tree routes every claim action to ServerActions.claims.
 */
package dev.fenmelor;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ServerEvents {
    /**
     * The arithmetic shift by 4 floors negative values, so block x = -24 gives chunk -2 and x = -1
     * gives chunk -1. Returning "" for unclaimed chunks lets callers compare owners with equals
     * and no null checks.
     */
    public static String territory(ServerLevel level, BlockPos position) {
        var claim = RufusData.get(level.getServer()).at(level.dimension().location().toString(), position.getX() >> 4, position.getZ() >> 4);
        return claim == null ? "" : claim.owner();
    }

    /**
     * Wilderness counts as territory "", so a piston outside a claim cannot push into one, a
     * claimed piston cannot push out, and a push between two different owners is cancelled.
     */
    @SubscribeEvent public void piston(PistonEvent.Pre event) {
        if (event.getLevel() instanceof ServerLevel level) {
            var source = territory(level, event.getPos());
            var resolver = event.getStructureHelper();
            // resolve() fills the push and destroy lists, and the check needs them. When it fails,
            // the event is left alone.
            if (resolver == null || !resolver.resolve()) return;
            // On retraction, blocks travel back toward the piston, so each destination is one step
            // in the opposite direction.
            Direction direction = event.getPistonMoveType().isExtend ? event.getDirection() : event.getDirection().getOpposite();
            var positions = new ArrayList<>(resolver.getToPush());
            positions.addAll(resolver.getToDestroy());
            // The block in front of the piston face is included so that the head's own movement is
            // checked too.
            positions.add(event.getFaceOffsetPos());
            // Every moved block must start and end inside the piston's own territory
            for (var position : positions) if (!territory(level, position).equals(source) || !territory(level, position.relative(direction)).equals(source)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Mob griefing is switched off in every claimed chunk, whatever the owner or settings, judged
     * at the mob's own position.
     */
    @SubscribeEvent public void grief(EntityMobGriefingEvent event) {
        if (event.getEntity().level() instanceof ServerLevel level && !territory(level, event.getEntity().blockPosition()).isEmpty()) event.setCanGrief(false);
    }

    /**
     * Returns false for unclaimed chunks and for claims that admit visitors. Otherwise only a
     * ServerPlayer can pass, through permission level 2, a team id equal to the owner, or the
     * allies flag plus an alliance. Non-player actors, including null, fail the instanceof test
     * and are denied.
     */
    public static boolean denied(ServerLevel level, BlockPos position, Entity actor) {
        var claim = RufusData.get(level.getServer()).at(level.dimension().location().toString(), position.getX() >> 4, position.getZ() >> 4);
        if (claim == null || claim.visitors()) return false;
        boolean allowed = actor instanceof ServerPlayer player && (player.hasPermissions(2) || Integrations.team(player).id().equals(claim.owner()) || (claim.allies() && Integrations.ally(player, claim.owner())));
        return !allowed;
    }

    @SubscribeEvent public void breakBlock(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level && denied(level, event.getPos(), event.getPlayer())) event.setCanceled(true);
    }

    /**
     * Multi-block placements also check every replaced snapshot, so a placement crossing into a
     * denied chunk is cancelled as a whole.
     */
    @SubscribeEvent public void placeBlock(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            boolean cancel = denied(level, event.getPos(), event.getEntity());
            if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) cancel |= multi.getReplacedBlockSnapshots().stream().anyMatch(snapshot -> denied(level, snapshot.getPos(), event.getEntity()));
            if (cancel) event.setCanceled(true);
        }
    }

    /**
     * The neighbour on the clicked face is checked as well, because a placed block lands there.
     * Clicking a wilderness block beside a border therefore cannot put a block inside a claim.
     */
    @SubscribeEvent public void rightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel() instanceof ServerLevel level && (denied(level, event.getPos(), event.getEntity()) || denied(level, event.getPos().relative(event.getFace()), event.getEntity()))) event.setCanceled(true);
    }

    /**
     * A six-block ray cast that counts fluids as hits finds the aimed-at block, which is then
     * checked like a right-click on a block. A miss leaves the event alone.
     */
    @SubscribeEvent public void itemUse(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity().pick(6, 0, true) instanceof BlockHitResult hit &&
                hit.getType() == HitResult.Type.BLOCK &&
                (denied(level, hit.getBlockPos(), event.getEntity()) || denied(level, hit.getBlockPos().relative(hit.getDirection()), event.getEntity()))) event.setCanceled(true);
    }

    @SubscribeEvent public void interactEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel() instanceof ServerLevel level && denied(level, event.getTarget().blockPosition(), event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getLevel() instanceof ServerLevel level && denied(level, event.getTarget().blockPosition(), event.getEntity())) event.setCanceled(true);
    }

    /**
     * Hits on players are left to the damage handler's PvP rule. Other entities are guarded by the
     * claim they stand in.
     */
    @SubscribeEvent public void attack(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof Player) && event.getTarget().level() instanceof ServerLevel level && denied(level, event.getTarget().blockPosition(), event.getEntity())) event.setCanceled(true);
    }

    /**
     * PvP is cancelled when either the victim's or the attacker's chunk has a claim with pvp off.
     * Shooting into or out of a protected claim fails, while fights with both players in
     * wilderness proceed.
     */
    @SubscribeEvent public void damage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().getEntity() instanceof ServerPlayer attacker) {
            var claim = RufusData.get(victim.getServer()).at(victim.level().dimension().location().toString(), victim.chunkPosition().x, victim.chunkPosition().z);
            var attackerClaim = RufusData.get(victim.getServer()).at(attacker.level().dimension().location().toString(), attacker.chunkPosition().x, attacker.chunkPosition().z);
            if ((claim != null && !claim.pvp()) || (attackerClaim != null && !attackerClaim.pvp())) event.setCanceled(true);
        }
    }

    @SubscribeEvent public void explosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level && !ServerSettings.EXPLOSIONS.get()) {
            var data = RufusData.get(level.getServer());
            var dimension = level.dimension().location().toString();
            // With explosions disallowed, the blast still happens, but blocks in any claimed chunk
            // are dropped from its list, whoever owns the claim.
            event.getAffectedBlocks().removeIf(position -> data.at(dimension, position.getX() >> 4, position.getZ() >> 4) != null);
            event.getAffectedEntities().removeIf(entity -> data.at(dimension, entity.chunkPosition().x, entity.chunkPosition().z) != null);
        }
    }

    /**
     * Mobs are not ServerPlayers, so denied also stops them from trampling claimed farmland.
     */
    @SubscribeEvent public void trample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getLevel() instanceof ServerLevel level && denied(level, event.getPos(), event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public void tick(ServerTickEvent.Post event) {
        var server = event.getServer();
        // In self-test mode a marker file in the working directory stops the server
        if (Boolean.getBoolean("fenmelor.selftest") && Files.exists(Path.of("fenmelor-stop-test"))) {
            server.halt(false);
            return;
        }
        if (Boolean.getBoolean("fenmelor.selftest") && server.getTickCount() == 100) ServerSelfTest.run(server);
        // Everything below runs once every 100 ticks, which is five seconds at the standard 20
        // ticks per second.
        if (server.getTickCount() % 100 != 0) return;
        var data = RufusData.get(server);
        for (var claim : data.claims) {
            if (!claim.loaded()) continue;
            // The stored dimension string is parsed back into a level key. An unknown dimension
            // yields a null level, and that claim's ticket is skipped.
            var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(claim.dimension())));
            // A claim stays active while offline loading is enabled or while any online player's
            // team id matches the owner.
            boolean active = ServerSettings.OFFLINE_LOADING.get() || server.getPlayerList().getPlayers().stream().anyMatch(online -> Integrations.team(online).id().equals(claim.owner()));
            if (level != null) ServerActions.ticket(level, claim, active);
        }
        for (var player : server.getPlayerList().getPlayers()) ServerActions.sync(player);
    }

    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ServerActions.disconnect(event.getEntity().getUUID());
    }

    @SubscribeEvent public void stop(ServerStoppingEvent event) {
        // Each loaded claim gets ticket(..., false) in its matching level so that no forced chunks
        // outlive the server. Only after that is ServerActions state reset.
        for (var claim : RufusData.get(event.getServer()).claims) {
            if (!claim.loaded()) continue;
            for (var level : event.getServer().getAllLevels()) if (level.dimension().location().toString().equals(claim.dimension())) ServerActions.ticket(level, claim, false);
        }
        ServerActions.reset();
    }

    @SubscribeEvent public void commands(RegisterCommandsEvent event) {
        // The bare command prints help. getPlayerOrException makes it fail when run from the
        // console.
        var root = Commands.literal("fenmelor").executes(context -> {
            ServerActions.message(context.getSource().getPlayerOrException(), "M: world map, B: waypoint, N: waypoints. /fenmelor claim|unclaim|load|unload. Teams: /ftbteams.");
            return 1;
        });
        // Each action sends the player's current chunk as a JSON object {x, z} to
        // ServerActions.claims under that action name.
        for (var action : new String[]{"claim", "unclaim", "load", "unload"}) root.then(Commands.literal(action).executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            ServerActions.claims(player, FenmeLor.GSON.toJsonTree(Map.of("x", player.chunkPosition().x, "z", player.chunkPosition().z)).getAsJsonObject(), action);
            return 1;
        }));
        // The bounds are ±30,000,000 blocks divided by 16, so chunk coordinates stay within that
        // range. The clear command reuses the player "unclaim" path for an arbitrary chunk.
        root.then(Commands.literal("admin").requires(source -> source.hasPermission(2)).then(Commands.literal("clear").then(Commands.argument("chunkX", IntegerArgumentType.integer(-1_875_000, 1_874_999)).then(Commands.argument("chunkZ", IntegerArgumentType.integer(-1_875_000, 1_874_999)).executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            int x = IntegerArgumentType.getInteger(context, "chunkX"), z = IntegerArgumentType.getInteger(context, "chunkZ");
            ServerActions.claims(player, FenmeLor.GSON.toJsonTree(Map.of("x", x, "z", z)).getAsJsonObject(), "unclaim");
            return 1;
        })))));
        event.getDispatcher().register(root);
    }
}
