// Stand-in for NeoForge 21.1's EntityMobGriefingEvent, written from this project's calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly, whereas NeoForge's version extends EntityEvent.
 */
public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    private boolean canGrief;

    public EntityMobGriefingEvent(Entity entity, boolean canGrief) { this.entity = entity; this.canGrief = canGrief; }

    public Entity getEntity() { return entity; }
    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean value) { canGrief = value; }
}
