// Stand-in for Minecraft 1.21.1 (AbstractWidget), written from this project's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable {
    private final int x, y;
    protected final int width, height;
    public boolean active = true;
    protected boolean isHovered;
    private boolean focused;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    // Hover is taken from the mouse position of this render.
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the game, hover ignores the scissor area and there is no visible flag.
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }
    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // A left click inside an active widget is taken; an inactive one lets it through.
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        // No click sound is played, unlike the game.
        onClick(mouseX, mouseY);
        return true;
    }
    public void onClick(double mouseX, double mouseY) {}
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char c, int modifiers) { return false; }
}
