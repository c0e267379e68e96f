// Stand-in for Minecraft 1.21.1 (EditBox: text typed at the end), written from this project's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; setValue(value); }
    // Text past the maximum length is cut off; every change is told to the responder.
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public String getValue() { return value; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override public boolean charTyped(char c, int modifiers) {
        if (c < ' ' || c == 127) return false;
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }
    // Backspace removes the last character.
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }
    // Shows the end of the text that fits, with a cursor while focused.
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.renderOutline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String text = value + (isFocused() ? "_" : "");
        graphics.drawString(font, text.substring(text.length() - font.plainSubstrByWidth(text, width - 8).length()), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }
}
