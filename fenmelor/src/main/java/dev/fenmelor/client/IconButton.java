/*
 * Draws a square button whose background sprite shows disabled, selected, hovered or plain state,
 * with a centred icon tinted to match; the selected state is read from the supplier on every
 * render, so the look follows outside state without the button being told of changes.
 */
package dev.fenmelor.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** A square button drawn as a panel sprite with an icon. */
public final class IconButton extends Button {
    private final String icon;
    private final BooleanSupplier selected;

    public IconButton(int x, int y, int size, String icon, String tooltip,
                      BooleanSupplier selected, Runnable action) {
        // The tooltip text also serves as the button's message, which default narration reads out.
        super(x, y, size, size, Component.literal(tooltip), button -> action.run(), DEFAULT_NARRATION);
        this.icon = icon;
        this.selected = selected;
        setTooltip(Tooltip.create(Component.literal(tooltip)));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean on = selected.getAsBoolean();
        boolean hovered = active && isHoveredOrFocused();
        // Disabled beats selected, and selected beats hover.
        String sprite = !active ? "button_disabled"
                : on ? "button_selected" : hovered ? "button_hover" : "button";
        Ui.sprite(g, sprite, x, y, w, h);

        int color = !active ? 0xFF7F98A8 : on ? 0xFF04182A : 0xFFFFFFFF;
        Ui.icon(g, icon, x + w / 2, y + h / 2, color);

        if (isFocused()) {
            // The outline sits one pixel outside the bounds so it frames the sprite without
            // covering it.
            g.renderOutline(x - 1, y - 1, w + 2, h + 2, 0xFFD6F5FF);
        }
    }
}
