// Stand-in for Minecraft 1.21.1 (Screenshot: the screen image as a PNG), written from this project's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messages) {
        File file = new File(gameDirectory, "screenshots/" + name);
        try { file.getParentFile().mkdirs(); target.image.writeToFile(file); } catch (IOException e) { throw new UncheckedIOException(e); }
        messages.accept(Component.literal("Saved screenshot as " + name));
    }
}
