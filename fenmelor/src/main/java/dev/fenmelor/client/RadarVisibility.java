package dev.fenmelor.client;

/** Which entities the radar shows by height. */
public final class RadarVisibility {
    /** Entities more than 24 blocks above or below the player are hidden: a plain cut that keeps caves and mountains out of a flat radar. */
    public static boolean withinHeight(int playerY, int entityY) { return Math.abs(entityY - playerY) <= 24; }

    private RadarVisibility() {}
}
