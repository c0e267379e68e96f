// Stand-in for Minecraft 1.21.1's chat Component: plain text only, written from this project's calls.
package net.minecraft.network.chat;

public record Component(String getString) {
    public static Component literal(String text) { return new Component(text); }
    public static Component empty() { return new Component(""); }
}
