package dev.fenmelor.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleTest {
    /** Runs the example as the README starts it, in its own JVM with the mixin agent, and returns what it printed. */
    private static String play(Path dir, String input, String... properties) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(properties));
        command.addAll(List.of("-javaagent:" + Path.of("../stubs/target/stubs-1.0.0.jar").toAbsolutePath(), "-cp", System.getProperty("java.class.path"), Example.class.getName(), dir.toString()));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    // The start command: the game comes up with the mod and answers a typed command.
    @Test void typedCommandIsAnswered(@TempDir Path dir) throws Exception {
        assertTrue(play(dir, "/fenmelor\n").contains("[chat] [FenmeLor] M: world map, B: waypoint, N: waypoints."));
    }

    // The mod's own server, Waystones and client self tests pass and leave their screenshots.
    @Test void selfTestsPass(@TempDir Path dir) throws Exception {
        String out = play(dir, "", "-Dfenmelor.selftest=true", "-Dstandin.mods=ftbteams,waystones");
        for (String pass : List.of("SERVER_SELFTEST", "WAYSTONES_SETUP", "WAYSTONES_TRAVEL", "LIVE_TERRAIN", "CLIENT_SELFTEST")) assertTrue(out.contains("FENMELOR_" + pass + "_PASS"), out);
        for (String shot : List.of("minimap", "world-map", "waypoint-editor", "settings", "waypoints")) assertTrue(Files.size(dir.resolve("screenshots/fenmelor-" + shot + ".png")) > 0);
    }
}
