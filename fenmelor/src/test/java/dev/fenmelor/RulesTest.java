/*
 * Checks the pure rules that claim handling relies on: packing and unpacking chunk keys, flooring
 * block coordinates into chunks, validating areas by size, world border and overflow, and deriving
 * team colours. It then plays the protection check against one claim at chunk (105, 135), held by
 * a party with a member, an operator, a visitor, an ally and a zombie.
 */
package dev.fenmelor;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Rules the server jobs rest on, played on chunks x 100..110, z 130..140. */
class RulesTest {
    // Model: chunk keys keep negative halves apart; chunk and local coordinates floor.
    @Test void chunkKeys() {
        // z goes in the high 32 bits and x in the low 32, so x = -1 fills the low half with ones
        // without spilling into z = 2.
        assertEquals(0x00000002ffffffffL, Model.chunkKey(-1, 2));
        // The border extremes and mixed signs must round-trip through chunkX and chunkZ unchanged.
        for (int[] chunk : new int[][]{{-1, -1}, {-1875000, 1874999}, {1874999, -1875000}, {5, -7}}) {
            long key = Model.chunkKey(chunk[0], chunk[1]);
            assertEquals(chunk[0], Model.chunkX(key));
            assertEquals(chunk[1], Model.chunkZ(key));
        }
        // Block coordinates floor into chunks rather than truncating: block -1 is in chunk -1 and
        // block -17 in chunk -2.
        assertEquals(-1, Model.chunkAt(-1));
        assertEquals(-2, Model.chunkAt(-17));
        assertEquals(0, Model.chunkAt(15));
        // Local offsets stay in 0..15 for negative blocks too: -1 gives 15 and -16 gives 0.
        assertEquals(15, Model.localAt(-1));
        assertEquals(0, Model.localAt(-16));
    }

    // Model: areas of at most 64 chunks, corners in any order, inside the world border, no overflow.
    @Test void areas() {
        // The arguments are x1, z1, x2, z2. Corners 7,7 and 0,0 span 8 by 8, exactly 64 chunks,
        // while 0,0 to 7,8 spans 8 by 9, which is 72.
        assertTrue(Model.validArea(7, 7, 0, 0));
        assertFalse(Model.validArea(0, 0, 7, 8));
        // A single chunk in the border corner passes; one chunk past the border on either axis
        // fails.
        assertTrue(Model.validArea(-1875000, 1874999, -1875000, 1874999));
        assertFalse(Model.validArea(-1875001, 0, -1875001, 0));
        assertFalse(Model.validArea(0, 1875000, 0, 1875000));
        assertFalse(Model.validArea(-1875000, 0, 1874999, 0));
        // From MIN_VALUE to MAX_VALUE a plain int width would wrap to -1, yet the area must still
        // be refused.
        assertFalse(Model.validArea(Integer.MIN_VALUE, 0, Integer.MAX_VALUE, 0));
    }

    // Integrations.color: opaque, every channel in 0x60..0xff, stable per id.
    @Test void colors() {
        // The empty id yields the 0x60 floor in every channel, and "a" differs from it only in the
        // lowest channel.
        assertEquals(0xff606060, Integrations.color(""));
        assertEquals(0xff606061, Integrations.color("a"));
        assertEquals(0xff7fffe0, Integrations.color("\uffff\uffff"));
        for (String id : new String[]{"player:1", "ftb:2", "a", "\uffff\uffff", "RTparty"}) {
            int color = Integrations.color(id);
            assertEquals(0xff, color >>> 24);
            for (int shift = 0; shift < 24; shift += 8) assertTrue((color >> shift & 0xff) >= 0x60, id);
            assertEquals(color, Integrations.color(id));
        }
    }

    // Claim protection rules: ServerEvents.denied for unclaimed ground, owner, member, visitor, op, ally with and without the allies flag, non-players, the visitors flag.
    @Test void protectionBranches() {
        ServerPlayer owner = Play.player("RTo"), member = Play.player("RTm"), visitor = Play.player("RTv"), op = Play.player("RTop"), ally = Play.player("RTa");
        // The owner creates the party, claims the chunk it stands in (1688, 2168 lies in chunk
        // 105, 135) and adds RTa as an ally.
        Play.as(owner, "/ftbteams party create RTparty", "tp 1688 64 2168", "/fenmelor claim", "/ftbteams party allies add RTa");
        Play.run("as RTm /ftbteams party join RTparty", "op RTop");
        var level = owner.serverLevel();
        var zombie = new LivingEntity(EntityType.ZOMBIE, level);
        // Block 1690, 2170 lies in the claimed chunk, while 1704 falls in chunk 106, which is
        // unclaimed.
        BlockPos inside = new BlockPos(1690, 64, 2170), outside = new BlockPos(1704, 64, 2170);
        assertFalse(ServerEvents.denied(level, outside, visitor));
        assertFalse(ServerEvents.denied(level, outside, zombie));
        assertFalse(ServerEvents.denied(level, inside, owner));
        assertFalse(ServerEvents.denied(level, inside, member));
        assertFalse(ServerEvents.denied(level, inside, op));
        assertTrue(ServerEvents.denied(level, inside, visitor));
        // An ally is refused while the allies flag has not been set on the claim.
        assertTrue(ServerEvents.denied(level, inside, ally));
        assertTrue(ServerEvents.denied(level, inside, zombie));
        // A null entity counts as a non-player and is refused inside the claim.
        assertTrue(ServerEvents.denied(level, inside, null));
        ServerActions.handle(owner, "{\"action\":\"permissions\",\"x\":105,\"z\":135,\"visitors\":false,\"pvp\":false,\"allies\":true}");
        // The action is handled directly, and two ticks run before the checks.
        Play.run("tick 2");
        assertFalse(ServerEvents.denied(level, inside, ally));
        assertTrue(ServerEvents.denied(level, inside, visitor));
        // This request leaves out allies. The assertion after it shows that the omitted flag keeps
        // its earlier true value.
        ServerActions.handle(owner, "{\"action\":\"permissions\",\"x\":105,\"z\":135,\"visitors\":true,\"pvp\":false}");
        Play.run("tick 2");
        assertTrue(RufusData.get(Play.GAME.server).at("minecraft:overworld", 105, 135).allies());
        assertFalse(ServerEvents.denied(level, inside, visitor));
        // With visitors allowed, the zombie is no longer refused either.
        assertFalse(ServerEvents.denied(level, inside, zombie));
    }
}
