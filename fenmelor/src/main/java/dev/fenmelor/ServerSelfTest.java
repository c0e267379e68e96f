/*
 * Runs protection checks inside a live server and throws IllegalStateException at the first failed
 * check. run creates a temporary claim at chunk (-2,-2) in the overworld for a fake owner's team.
 * It then queries denied directly, posts break events through the event bus, calls fluid spreading
 * by reflection, round-trips the data through save, and toggles a chunk ticket. Its finally block
 * removes the test claim and marks the data dirty even when a check throws. prepareWaystones uses
 * reflection to place and activate two waystones beside a player when that mod is loaded.
 */
package dev.fenmelor;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class ServerSelfTest {
    public static void run(MinecraftServer server) {
        var level = server.overworld();
        var owner = FakePlayerFactory.get(level, new GameProfile(UUID.fromString("32d5d6df-9579-4ae0-8ed7-96e46d965b60"), "RufusOwner"));
        var visitor = FakePlayerFactory.get(level, new GameProfile(UUID.fromString("84eb412f-a666-4f37-a932-5fa9105680dd"), "RufusVisitor"));
        // Block -24 shifted right by 4 is -2, so this position lies in the test chunk. The later
        // position (-1,80,-1) falls in chunk (-1,-1).
        var position = new BlockPos(-24, 80, -24);
        var data = RufusData.get(server);
        var dimension = level.dimension().location().toString();
        // A claim left by an aborted earlier run is removed first, so only one test claim exists
        // at (-2,-2).
        data.claims.removeIf(matching -> matching.dimension().equals(dimension) && matching.x() == -2 && matching.z() == -2);
        var team = Integrations.team(owner);
        var claim = new Model.Claim(dimension, -2, -2, team.id(), "Self test", team.color(), false, false, false);
        data.claims.add(claim);
        try {
            check(!ServerEvents.denied(level, position, owner), "Owner must be able to build");
            check(ServerEvents.denied(level, position, visitor), "Visitor must not be able to build");
            check(!ServerEvents.denied(level, new BlockPos(-1, 80, -1), visitor), "Unclaimed chunks must remain accessible");
            // Posting through EVENT_BUS exercises the registered handler itself, not just denied.
            var breakEvent = new BlockEvent.BreakEvent(level, position, Blocks.STONE.defaultBlockState(), visitor);
            NeoForge.EVENT_BUS.post(breakEvent);
            check(breakEvent.isCanceled(), "Break event must be cancelled for visitors");
            var ownerEvent = new BlockEvent.BreakEvent(level, position, Blocks.STONE.defaultBlockState(), owner);
            NeoForge.EVENT_BUS.post(ownerEvent);
            check(!ownerEvent.isCanceled(), "Break event must allow the owner");
            // The parameter list must match the runtime method exactly. A mismatch raises
            // NoSuchMethodException, which the catch below wraps.
            var flow = FlowingFluid.class.getDeclaredMethod("canSpreadTo",
                    BlockGetter.class, BlockPos.class, BlockState.class,
                    Direction.class, BlockPos.class, BlockState.class,
                    FluidState.class, Fluid.class);
            flow.setAccessible(true);
            // x = -32 is the westmost column of chunk -2, and its west neighbour at -33 is in
            // chunk -3. The call asks whether water may flow east across the border into the
            // claim.
            var boundary = new BlockPos(-32, 80, -24);
            boolean allowedFlow = (boolean) flow.invoke(Fluids.FLOWING_WATER, level, boundary.west(),
                    Blocks.AIR.defaultBlockState(), Direction.EAST, boundary, Blocks.AIR.defaultBlockState(),
                    Fluids.EMPTY.defaultFluidState(), Fluids.WATER);
            check(!allowedFlow, "Fluids must not enter a foreign claim");
            // The claim is replaced at the same index, because the test uses the variant returned
            // by permissions(true, false). The next check expects the visitor to pass.
            data.claims.set(data.claims.indexOf(claim), claim.permissions(true, false));
            check(!ServerEvents.denied(level, position, visitor), "Visitor setting must allow access");
            // save stores the data as a JSON string under the key "json", and decoding it back
            // shows what a reload would see.
            var nbt = data.save(new CompoundTag(), server.registryAccess());
            var decoded = FenmeLor.GSON.fromJson(nbt.getString("json"), RufusData.Storage.class);
            check(decoded.worldId().equals(data.worldId), "World identity must survive serialization");
            check(decoded.claims().stream().anyMatch(entry -> entry.x() == -2 && entry.z() == -2), "Negative claims must survive serialization");
            // The ticket is switched on and then off, so the test leaves no chunk forced.
            ServerActions.ticket(level, claim, true);
            ServerActions.ticket(level, claim, false);
            FenmeLor.LOG.info("FENMELOR_SERVER_SELFTEST_PASS: ownership, visitors, negative coordinates, event protection, persistence, chunk tickets");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Fluid protection test failed", exception);
        } finally {
            data.claims.removeIf(entry -> entry.dimension().equals(dimension) && entry.x() == -2 && entry.z() == -2);
            data.setDirty();
        }
    }

    public static void prepareWaystones(ServerPlayer player) {
        if (!ModList.get().isLoaded("waystones")) return;
        try {
            var api = Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");
            var styleType = Class.forName("net.blay09.mods.waystones.api.WaystoneStyle");
            var stoneType = Class.forName("net.blay09.mods.waystones.api.Waystone");
            var style = styleType.getConstructor(ResourceLocation.class)
                    .newInstance(ResourceLocation.parse("waystones:waystone"));
            // The two offsets differ by 32 blocks, so the waystones always land at least two
            // chunks apart.
            for (int distance : new int[]{3, 35}) {
                var position = player.blockPosition().offset(distance, 0, 0);
                // Each spot gets a stone floor and two air blocks of headroom. Flag 3 both
                // triggers block updates and sends the change to clients.
                player.serverLevel().setBlock(position.below(), Blocks.STONE.defaultBlockState(), 3);
                player.serverLevel().setBlock(position, Blocks.AIR.defaultBlockState(), 3);
                player.serverLevel().setBlock(position.above(), Blocks.AIR.defaultBlockState(), 3);
                // placeWaystone returns an Optional, and an empty result means the placement
                // failed.
                var result = (Optional<?>) api.getMethod("placeWaystone", Level.class, BlockPos.class, styleType)
                        .invoke(null, player.serverLevel(), position, style);
                check(result.isPresent(), "Test Waystone must be placed");
                api.getMethod("activateWaystone", ServerPlayer.class, stoneType).invoke(null, player, result.get());
            }
            // Syncing right away sends the newly activated waystones to the player without waiting
            // for the next 100-tick sync.
            ServerActions.sync(player);
            FenmeLor.LOG.info("FENMELOR_WAYSTONES_SETUP_PASS: two Waystones placed and activated");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Waystones test setup failed", exception);
        }
    }

    private static void check(boolean condition, String message) {
        if (!condition) throw new IllegalStateException("FenmeLor self test failed: " + message);
    }

    private ServerSelfTest() {
    }
}
