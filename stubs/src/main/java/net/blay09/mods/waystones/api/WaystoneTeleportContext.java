// Stand-in for Waystones (a teleport context: who travels, to which stone, from which stone), written from this project's calls.
package net.blay09.mods.waystones.api;

import net.minecraft.world.entity.Entity;

public final class WaystoneTeleportContext {
    final Entity entity;
    final Waystone destination;
    Waystone from;

    WaystoneTeleportContext(Entity entity, Waystone destination) { this.entity = entity; this.destination = destination; }

    public void setFromWaystone(Waystone from) { this.from = from; }
}
