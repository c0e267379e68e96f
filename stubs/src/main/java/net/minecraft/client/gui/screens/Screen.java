// Stand-in for Minecraft 1.21.1 (Screen), written from this project's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public void init(Minecraft minecraft, int width, int height) { this.minecraft = minecraft; font = minecraft.font; this.width = width; this.height = height; rebuildWidgets(); }
    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }
    protected void rebuildWidgets() { renderables.clear(); children.clear(); focused = null; init(); }
    protected void init() {}
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }
    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    /**
     * No background is drawn before the widgets, unlike the game's render.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick); }
    public void onClose() { minecraft.setScreen(null); }
    public boolean isPauseScreen() { return true; }
    public void removed() {}

    // The first widget that takes the click gets the focus, unless pressing it rebuilt the widgets.
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) if (widget.mouseClicked(mouseX, mouseY, button)) { setFocused(children.contains(widget) ? widget : null); return true; }
        return false;
    }
    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    // Escape closes the screen; other keys and typed characters go to the focused widget.
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Unlike the game, Tab and the arrow keys do not move the focus, and Escape always closes,
        // with no shouldCloseOnEsc check.
        if (keyCode == 256) { onClose(); return true; }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }
    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }
}
