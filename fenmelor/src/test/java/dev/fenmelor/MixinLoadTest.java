/*
 * Checks that a required mixin config whose mixin cannot reach its target makes a separate JVM
 * fail with Mixin's error. The test writes the config into a temporary directory, puts that
 * directory first on the classpath and starts a child process with the stubs agent that runs main.
 */
package dev.fenmelor;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixinLoadTest {
    /**
     * The child process only loads ClientLevel, so whether it succeeds depends on what happens
     * while that class loads.
     */
    public static void main(String[] args) throws Exception { Class.forName("net.minecraft.client.multiplayer.ClientLevel"); }

    // Mixins: a config whose mixin misses its target stops the run with Mixin's error instead of passing silently.
    @Test void missingTargetStopsTheRun(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("fenmelor.mixins.json"), "{\"required\": true, \"package\": \"dev.fenmelor.brokenmixin\", \"compatibilityLevel\": \"JAVA_21\", \"client\": [\"MissingTargetMixin\"], \"injectors\": {\"defaultRequire\": 1}}");
        // The temporary directory comes before the test classpath, so this config is the one found
        // under that name.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-javaagent:" + Path.of("../stubs/target/stubs-1.0.0.jar").toAbsolutePath(),
                "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), MixinLoadTest.class.getName()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // A zero exit code would mean the broken mixin was skipped without an error.
        assertNotEquals(0, process.waitFor(), out);
        assertTrue(out.contains("sendBlockUpdatedTypo"), out);
    }
}
