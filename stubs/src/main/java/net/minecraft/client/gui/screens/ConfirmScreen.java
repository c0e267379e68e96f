// Stand-in for Minecraft 1.21.1 (ConfirmScreen), written from this project's calls.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) { super(title); this.callback = callback; this.message = message; }

    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Yes"), button -> callback.accept(true)).bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), button -> callback.accept(false)).bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A translucent fill stands in for the game's blurred menu background.
        graphics.fill(0, 0, width, height, 0xC0101010);
        graphics.drawCenteredString(font, title.getString(), width / 2, 70, 0xFFFFFFFF);
        // The message stays on one line; the game wraps it to the screen width.
        graphics.drawCenteredString(font, message.getString(), width / 2, 90, 0xFFA0A0A0);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
    // Escape answers no.
    @Override public void onClose() { callback.accept(false); }
}
