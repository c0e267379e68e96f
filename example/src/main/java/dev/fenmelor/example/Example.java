package dev.fenmelor.example;

import dev.fenmelor.FenmeLor;
import dev.fenmelor.client.ClientMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

import standin.Game;

/** Does the host's part: builds the stand-in game, constructs the mod as the loader does, and plays typed lines. */
public final class Example {
    public static void main(String[] args) throws IOException {
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run"));
        new FenmeLor(game.modBus, game.container(FenmeLor.ID));
        new ClientMod(game.modBus, game.container(FenmeLor.ID));
        game.register();
        game.start("Dev");
        game.run(new BufferedReader(new InputStreamReader(System.in)));
    }
}
