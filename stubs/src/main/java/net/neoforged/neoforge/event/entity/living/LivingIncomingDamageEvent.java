// Stand-in for NeoForge 21.1's LivingIncomingDamageEvent, written from this project's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;

    /**
     * Carries no amount, so listeners can cancel the damage but not change it.
     */
    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source) { this.entity = entity; this.source = source; }

    public LivingEntity getEntity() { return entity; }
    public DamageSource getSource() { return source; }
}
