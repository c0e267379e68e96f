package dev.fenmelor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;

/** A text button in the Ui look, made with Button.builder(...).build(AtlasButton::new). */
public final class AtlasButton extends Button {
    public AtlasButton(Button.Builder builder) { super(builder); }

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // As on IconButton: an inactive button never shows hover.
        Ui.sprite(g, !active ? "button_disabled" : isHoveredOrFocused() ? "button_hover" : "button", getX(), getY(), getWidth(), getHeight());
        // The label is cut to the button's width less 3 px a side and centred on the 8 px glyph height.
        Font font = Minecraft.getInstance().font;
        g.drawCenteredString(font, font.plainSubstrByWidth(getMessage().getString(), getWidth() - 6), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, active ? 0xFFFFFFFF : Ui.DISABLED);
    }
}
