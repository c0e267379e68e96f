// Stand-in for Minecraft 1.21.1 (PoseStack: a stack of transforms), written from this project's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * Keeps no normal matrix, unlike Minecraft's Pose, which also tracks normals.
     */
    public record Pose(Matrix4f pose) {}
    private final Deque<Pose> stack = new ArrayDeque<>();
    { stack.push(new Pose(new Matrix4f())); }

    public Pose last() { return stack.peek(); }
    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }
    public void popPose() { stack.pop(); }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); }
}
