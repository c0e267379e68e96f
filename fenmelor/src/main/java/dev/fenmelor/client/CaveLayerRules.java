package dev.fenmelor.client;

import java.util.function.IntPredicate;

/** Pure cave-layer policy, keeping server consent and layer state distinct and directly testable. */
public final class CaveLayerRules {
    /** A connected server must permit cave layers; without a server or in a local world they are always allowed. */
    public static boolean allowed(boolean hasServer, boolean serverAllows, boolean localServer) {
        return !hasServer || serverAllows || localServer;
    }

    /**
     * Resolves the displayed slice. A forced layer takes precedence; auto mode needs debounced roof evidence and
     * does not apply in dimensions with a ceiling.
     */
    public static int select(boolean allowed, int forced, int caveMode, boolean smoothedRoof, boolean hasCeiling,
            int playerY) {
        // Integer.MIN_VALUE means the surface view. A forced value of Integer.MAX_VALUE means
        // auto.
        if (!allowed) return Integer.MIN_VALUE;
        if (forced != Integer.MAX_VALUE) return forced;
        // Mode 2 always uses caves, and mode 1 needs a roof and no ceiling. Any other mode stays
        // on the surface.
        boolean useCave = caveMode == 2 || (caveMode == 1 && smoothedRoof && !hasCeiling);
        // floorDiv rounds negative heights down, so Y -1 gives -16 and Y 35 gives 32.
        return useCave ? Math.floorDiv(playerY, 16) * 16 : Integer.MIN_VALUE;
    }

    /** Requires three contiguous opaque non-leaf ceiling blocks before selecting an automatic cave section. */
    public static boolean hasRoof(int firstY, int maxYExclusive, IntPredicate solidNonLeaf) {
        int run = 0;
        for (int y = firstY; y < maxYExclusive; y++) {
            if (solidNonLeaf.test(y)) {
                // Any gap resets the count, so solid, air, solid, solid is not a roof.
                if (++run >= 3) return true;
            } else {
                run = 0;
            }
        }
        return false;
    }

    private CaveLayerRules() {}
}
