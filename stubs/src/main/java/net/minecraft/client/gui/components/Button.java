// Stand-in for Minecraft 1.21.1 (Button), written from this project's calls.
package net.minecraft.client.gui.components;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }
    public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    protected final OnPress onPress;

    /**
     * The narration argument is dropped; the game keeps it to build the narrated message.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) { super(x, y, width, height, message); this.onPress = onPress; }
    protected Button(Builder builder) { this(builder.x, builder.y, builder.width, builder.height, builder.message, builder.onPress, DEFAULT_NARRATION); }
    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }
    @Override public void onClick(double mouseX, double mouseY) { onPress(); }
    // Enter, space and keypad Enter press the focused button.
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        // No click sound is played, unlike the game.
        onPress();
        return true;
    }
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean lit = active && isHoveredOrFocused();
        // Plain fills and an outline stand in for the game's button sprites.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, !active ? 0xFF2A2A2A : lit ? 0xFF4F6F8F : 0xFF3C3C3C);
        graphics.renderOutline(getX(), getY(), width, height, lit ? 0xFFFFFFFF : 0xFF000000);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage().getString(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Button build() { return build(Button::new); }
        public <T extends Button> T build(Function<Builder, T> factory) { return factory.apply(this); }
    }
}
