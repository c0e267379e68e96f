// Stand-in for Minecraft 1.21.1's LivingEntity: health and damage through the damage event, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    public float health = 20;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override public boolean isAlive() { return health > 0; }

    /** Posts the incoming damage event and applies the damage unless a listener cancels it. */
    public boolean hurt(DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        health = Math.max(0, health - amount);
        return true;
    }
}
