package dev.fenmelor;

import dev.fenmelor.client.ClientMod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Game;

/**
 * The one game the tests share, started as the example starts it (with the FTB Teams and Waystones stand-ins), and driven
 * by typed lines as a player drives it. Tests use their own players and chunks, so they don't depend on each other's order.
 */
public final class Play {
    public static final Game GAME = start();

    private static Game start() {
        try {
            System.setProperty("standin.mods", "ftbteams,waystones");
            Game game = new Game(Files.createTempDirectory("fenmelor-test"));
            new FenmeLor(game.modBus, game.container(FenmeLor.ID));
            new ClientMod(game.modBus, game.container(FenmeLor.ID));
            game.register();
            game.start("Dev");
            for (int i = 0; i < 40; i++) game.tick();
            return game;
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    /** Typed lines as the client's own player, each followed by a tick. */
    public static void run(String... lines) { as(GAME.mc.serverPlayer, lines); }

    public static void as(ServerPlayer player, String... lines) {
        for (String line : lines) {
            GAME.input(line, player);
            GAME.tick();
        }
    }

    /** The named player, joined (standing at 0.5, 64, 0.5) if not online yet. */
    public static ServerPlayer player(String name) {
        ServerPlayer player = GAME.server.getPlayerList().getPlayerByName(name);
        return player != null ? player : GAME.join(name);
    }

    public static String last(Player player) { return player.messages.isEmpty() ? "" : player.messages.getLast(); }

    private Play() {}
}
