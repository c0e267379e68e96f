// Stand-in for Minecraft 1.21.1 (Axis), written from this project's calls.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);
    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
