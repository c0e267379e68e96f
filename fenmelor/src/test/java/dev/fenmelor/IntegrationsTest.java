/*
 * Integration tests that drive a game instance through Play: FTB Teams claim ownership and build
 * rights, the fallback to a personal team, and Waystones markers and travel. Helper methods set up
 * a scene, act as a player and read back results; each waystone test undoes its blocks, position
 * and screen in a finally block, so later tests start clean. Mods are taken out of ModList only
 * inside try/finally, which puts them back even when an assertion fails.
 */
package dev.fenmelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenmelor.client.ClientState;
import dev.fenmelor.client.WaystonesScreen;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class IntegrationsTest {
    static final int A = -1750, B = -1700;
    static final String FAR = "[FenmeLor] Stand within four blocks of an activated Waystone to travel.";

    /**
     * Places and then breaks a block at the same spot, and reports whether the placement left
     * anything other than air.
     */
    static boolean built(ServerPlayer player) {
        Play.as(player, "place -1910 64 -1910");
        boolean built = !Play.GAME.server.overworld().getBlockState(new BlockPos(-1910, 64, -1910)).isAir();
        Play.run("break -1910 64 -1910");
        return built;
    }

    /**
     * Looks up the owner of a chunk on the diagonal, where chunk x equals chunk z.
     */
    static String owner(int chunk) { return RufusData.get(Play.GAME.server).at("minecraft:overworld", chunk, chunk).owner(); }

    // A party member's claim is the FTB team's; mates build, allies only where the claim allows them.
    @Test void ftbTeamClaims() {
        ServerPlayer owner = Play.player("ItOwner"), mate = Play.player("ItMate"), ally = Play.player("ItAlly"), other = Play.player("ItOther");
        // Block -1912 lies in chunk -120, since -1912 / 16 = -119.5 rounds down to -120; that is
        // the chunk checked below.
        Play.as(owner, "/ftbteams party create ItParty", "tp -1912 64 -1912", "/fenmelor claim", "/ftbteams party allies add ItAlly");
        Play.as(mate, "/ftbteams party join ItParty");
        assertEquals("ftb:" + FTBTeamsAPI.api().getManager().getTeamForPlayer(owner).get().getId(), owner(-120));
        assertTrue(built(mate));
        assertFalse(built(other));
        assertFalse(built(ally));
        // Sends all three flags with only allies turned on, so the ally can build afterwards while
        // the outsider still cannot.
        ServerActions.handle(owner, "{\"action\":\"permissions\",\"x\":-120,\"z\":-120,\"visitors\":false,\"pvp\":false,\"allies\":true}");
        assertTrue(built(ally));
        assertFalse(built(other));
        // A team id that cannot be read as a UUID gives no alliance.
        assertFalse(Integrations.ally(ally, "ftb:not-a-uuid"));
    }

    // Without FTB Teams a claim belongs to the player's personal team.
    @Test void personalTeamFallback() {
        ServerPlayer other = Play.player("ItOther");
        // Removing the mod id here and restoring it in the finally block leaves the shared ModList
        // unchanged for the other tests.
        ModList.get().mods.remove("ftbteams");
        try { Play.as(other, "tp -2072 64 -2072", "/fenmelor claim"); } finally { ModList.get().mods.add("ftbteams"); }
        // Block -2072 falls in chunk -130, since -2072 / 16 = -129.5 rounds down.
        assertEquals("player:" + other.getUUID(), owner(-130));
    }

    static ServerPlayer dev() { return Play.GAME.mc.serverPlayer; }

    static List<String> stones() {
        ServerActions.sync(dev());
        return ClientState.markers.stream().filter(marker -> marker.kind().equals("waystone")).map(Model.Marker::name).toList();
    }

    static String travel(int stone) {
        List<String> told = Play.GAME.mc.player.messages;
        int before = told.size();
        ServerActions.handle(dev(), "{\"action\":\"waystone\",\"dimension\":\"minecraft:overworld\",\"x\":" + stone + ",\"z\":" + stone + "}");
        // Returns the newest chat message if the action added one, else an empty string.
        return told.size() > before ? told.getLast() : "";
    }

    /**
     * True within 3 blocks of the stone horizontally; height is ignored.
     */
    static boolean near(int stone) { return Math.hypot(dev().getX() - stone, dev().getZ() - stone) < 3; }

    static void activate() {
        // Stands two blocks from stone A, close enough to use it, then places and uses both
        // stones.
        Play.run("tp -1750 64 -1748");
        for (int stone : new int[] {A, B}) Play.run("place " + stone + " 64 " + stone + " waystones:waystone", "use " + stone + " 64 " + stone);
    }

    static void done() {
        Play.run("break -1750 64 -1750", "break -1700 64 -1700", "tp 0 64 0");
        Play.GAME.mc.setScreen(null);
        ServerActions.sync(dev());
    }

    // Activated waystones arrive as markers; the screen's row travels from a stone within four blocks.
    @Test void waystoneTravel() {
        activate();
        try {
            List<String> rows = stones();
            assertTrue(rows.contains("Waystone -1750 -1750"), rows.toString());
            Play.GAME.mc.setScreen(new WaystonesScreen(null));
            // The row is clicked at x 100 and y 61 + 27 × its index, so index 1 is at y 88.
            Play.run("click 100 " + (61 + 27 * rows.indexOf("Waystone -1700 -1700")));
            assertTrue(near(B));
        } finally { done(); }
    }

    // No trip from farther away, a gone stone is no marker and no destination, no markers without Waystones.
    @Test void waystoneRefusals() {
        activate();
        try {
            // Five blocks from A is past the four-block reach, so the refusal message is expected.
            Play.run("tp -1745 64 -1750");
            assertEquals(FAR, travel(B));
            Play.run("tp -1750 64 -1748", "break -1700 64 -1700");
            assertFalse(stones().contains("Waystone -1700 -1700"));
            assertEquals(FAR, travel(B));
            // The refused trip must leave the player where they stood.
            assertTrue(near(A));
            ModList.get().mods.remove("waystones");
            try { assertTrue(stones().isEmpty()); } finally { ModList.get().mods.add("waystones"); }
        } finally { done(); }
    }
}
