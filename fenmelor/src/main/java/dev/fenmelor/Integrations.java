/*
 * Reaches the optional FTB Teams and Waystones mods through reflection only, so the code still
 * loads when they are absent. Each entry point first checks ModList and then looks up every class
 * and method by name. When a team lookup fails or no team exists, ownership falls back to a
 * personal "player:<uuid>" team. Waystone data becomes map markers, and travel runs a teleport
 * from a nearby source stone to a chosen destination. Reflection failures are caught, and the two
 * flags make sure each integration warns only once.
 */
package dev.fenmelor;

import com.mojang.datafixers.util.Either;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class Integrations {
    /**
     * Static and unsynchronized, so they only limit the warning to about once per run.
     */
    private static boolean warnedTeams;
    private static boolean warnedWaystones;

    /**
     * Ids are "ftb:<team id>" or "player:<uuid>"; ally() reads this prefix to tell the two kinds
     * apart.
     */
    public record Team(String id, String name, int color) {}

    /**
     * Returns the FTB team when one is present, with its short name cut to 64 characters.
     * Otherwise it returns a personal team. An empty Optional falls back without a warning, and
     * only reflection or runtime failures log one.
     */
    public static Team team(ServerPlayer player) {
        if (ModList.get().isLoaded("ftbteams")) {
            try {
                Class<?> api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                Object instance = api.getMethod("api").invoke(null);
                Object teams = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API").getMethod("getManager").invoke(instance);
                Optional<?> optional = (Optional<?>) Class.forName("dev.ftb.mods.ftbteams.api.TeamManager").getMethod("getTeamForPlayer", ServerPlayer.class).invoke(teams, player);

                if (optional.isPresent()) {
                    Object team = optional.get();
                    Class<?> type = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                    String id = "ftb:" + type.getMethod("getId").invoke(team);
                    String name = String.valueOf(type.getMethod("getShortName").invoke(team));

                    return new Team(id, name.substring(0, Math.min(64, name.length())), color(id));
                }
            } catch (ReflectiveOperationException | RuntimeException exception) {
                if (!warnedTeams) {
                    warnedTeams = true;
                    FenmeLor.LOG.warn("FTB Teams integration unavailable; using personal ownership", exception);
                }
            }
        }

        return new Team("player:" + player.getUUID(), player.getGameProfile().getName(), color(player.getUUID().toString()));
    }

    // Opaque colour derived from the id, with every channel kept in the brighter half.
    public static int color(String id) {
        // Each channel becomes 0x60 | (hash & 0x9f), so the range is 0x60 to 0xff. A hashCode of 0
        // gives 0xff606060, and one with all low 24 bits set gives 0xffffffff.
        return 0xff000000 | 0x606060 | (id.hashCode() & 0x9f9f9f);
    }

    /**
     * Only "ftb:" owners can have allies. substring(4) strips the prefix, and a malformed UUID
     * throws IllegalArgumentException, which ends in false. Any rank outside the four listed
     * names, and any failure, also gives false, with no log.
     */
    public static boolean ally(ServerPlayer player, String owner) {
        if (!owner.startsWith("ftb:") || !ModList.get().isLoaded("ftbteams")) return false;

        try {
            Object api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
            Object teams = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API").getMethod("getManager").invoke(api);
            Optional<?> optional = (Optional<?>) Class.forName("dev.ftb.mods.ftbteams.api.TeamManager").getMethod("getTeamByID", UUID.class).invoke(teams, UUID.fromString(owner.substring(4)));
            if (optional.isEmpty()) return false;

            Object rank = Class.forName("dev.ftb.mods.ftbteams.api.Team").getMethod("getRankForPlayer", UUID.class).invoke(optional.get(), player.getUUID());
            return Set.of("ALLY", "MEMBER", "OFFICER", "OWNER").contains(((Enum<?>) rank).name());
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Lists the player's activated, valid waystones as markers with a fixed colour and kind
     * "waystone". If reflection fails partway, the markers gathered so far are still returned.
     */
    public static List<Model.Marker> waystones(ServerPlayer player) {
        List<Model.Marker> markers = new ArrayList<>();
        if (!ModList.get().isLoaded("waystones")) return markers;

        try {
            Class<?> api = Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");
            Class<?> stoneClass = Class.forName("net.blay09.mods.waystones.api.Waystone");
            Collection<?> stones = (Collection<?>) api.getMethod("getActivatedWaystones", Player.class).invoke(null, player);
            Method getName = stoneClass.getMethod("getName");
            Method getPos = stoneClass.getMethod("getPos");
            Method getDimension = stoneClass.getMethod("getDimension");

            for (Object stone : stones) {
                // Caps the list at 256 entries.
                if (markers.size() >= 256) break;
                if (!((Boolean) stoneClass.getMethod("isValid").invoke(stone))) continue;

                BlockPos pos = (BlockPos) getPos.invoke(stone);
                ResourceKey<?> dimension = (ResourceKey<?>) getDimension.invoke(stone);
                String name = ((Component) getName.invoke(stone)).getString();
                markers.add(new Model.Marker(name, dimension.location().toString(), pos.getX(), pos.getY(), pos.getZ(), 0xffb294ff, "waystone"));
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedWaystones) {
                warnedWaystones = true;
                FenmeLor.LOG.warn("Waystones integration unavailable", exception);
            }
        }

        return markers;
    }

    /**
     * The destination is matched on dimension and x/z only, so y is ignored. When several stones
     * match, the last one in iteration order wins, both for destination and for source.
     */
    public static void travel(ServerPlayer player, String dimension, int x, int z) {
        if (!ModList.get().isLoaded("waystones")) return;

        try {
            Class<?> api = Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");
            Class<?> stoneClass = Class.forName("net.blay09.mods.waystones.api.Waystone");
            Class<?> contextClass = Class.forName("net.blay09.mods.waystones.api.WaystoneTeleportContext");
            Collection<?> stones = (Collection<?>) api.getMethod("getActivatedWaystones", Player.class).invoke(null, player);
            Object destination = null;
            Object source = null;

            for (Object stone : stones) {
                if (!((Boolean) stoneClass.getMethod("isValid").invoke(stone))) continue;

                BlockPos pos = (BlockPos) stoneClass.getMethod("getPos").invoke(stone);
                String stoneDimension = ((ResourceKey<?>) stoneClass.getMethod("getDimension").invoke(stone)).location().toString();
                if (dimension.equals(stoneDimension) && pos.getX() == x && pos.getZ() == z) destination = stone;
                // A source counts when it is in the player's current dimension, its chunk is
                // loaded, and the player is within a squared distance of 16 of the block centre,
                // which is 4 blocks.
                if (player.level().dimension().location().toString().equals(stoneDimension) && pos.distToCenterSqr(player.position()) <= 16 && player.serverLevel().hasChunkAt(pos)) {
                    // The source is fetched again from the level so the live waystone at that
                    // position is used rather than the list entry.
                    Optional<?> actual = (Optional<?>) api.getMethod("getWaystoneAt", ServerLevel.class, BlockPos.class).invoke(null, player.serverLevel(), pos);
                    if (actual.isPresent()) source = actual.get();
                }
            }

            if (source == null || destination == null) {
                ServerActions.message(player, "Stand within four blocks of an activated Waystone to travel.");
                return;
            }

            // Copied into a final local because source is reassigned in the loop and the lambda
            // below needs an effectively final value.
            Object stone = source;
            Either<?, ?> context = (Either<?, ?>) api.getMethod("createDefaultTeleportContext", Entity.class, stoneClass, Consumer.class).invoke(null, player, destination, (Consumer<Object>) target -> {
                try {
                    contextClass.getMethod("setFromWaystone", stoneClass).invoke(target, stone);
                } catch (ReflectiveOperationException exception) {
                    // Wrapped as a runtime exception because a Consumer cannot throw checked
                    // exceptions. It is caught by the outer handler.
                    throw new IllegalStateException(exception);
                }
            });

            // The left side holds the teleport context; an empty left means Waystones refused to
            // build one.
            if (context.left().isEmpty()) {
                ServerActions.message(player, "Waystones rejected this destination.");
                return;
            }

            try {
                // The asynchronous call is tried first. If the method does not exist,
                // NoSuchMethodException drops to the synchronous tryTeleport below.
                CompletableFuture<?> result = (CompletableFuture<?>) api.getMethod("tryTeleportAsync", contextClass).invoke(null, context.left().get());
                // The completion callback hops onto the server thread before messaging the player.
                result.whenComplete((outcome, error) -> player.getServer().execute(() -> {
                    // Either an exception or a result whose right side is present counts as unmet
                    // requirements.
                    if (error != null || outcome instanceof Either<?, ?> either && either.right().isPresent()) {
                        ServerActions.message(player, "Waystones travel requirements were not met.");
                    }
                }));
            } catch (NoSuchMethodException noAsync) {
                Either<?, ?> failure = (Either<?, ?>) api.getMethod("tryTeleport", contextClass).invoke(null, context.left().get());
                if (failure.right().isPresent()) ServerActions.message(player, "Waystones travel requirements were not met.");
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            ServerActions.message(player, "Waystones travel is unavailable for this version.");
            FenmeLor.LOG.warn("Waystones travel failed", exception);
        }
    }

    private Integrations() {}
}
