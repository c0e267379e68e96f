// Stand-in for Mojang's blaze3d InputConstants, written from this project's calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM }

    private InputConstants() {}
}
