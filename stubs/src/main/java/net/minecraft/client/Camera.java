// Stand-in for Minecraft 1.21.1's Camera at the player's eyes, written from this project's calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    public Vec3 getPosition() {
        var player = Minecraft.getInstance().player;
        return new Vec3(player.getX(), player.getY() + 1.62, player.getZ());
    }

    /** Turns camera space, which looks down -Z, into the world direction the player faces. */
    public Quaternionf rotation() {
        var player = Minecraft.getInstance().player;
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(player.getYRot()), -(float) Math.toRadians(player.getXRot()), 0);
    }
}
