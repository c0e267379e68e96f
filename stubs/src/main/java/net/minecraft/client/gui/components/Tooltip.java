// Stand-in for Minecraft 1.21.1 (Tooltip: kept on the widget, not drawn), written from this project's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
