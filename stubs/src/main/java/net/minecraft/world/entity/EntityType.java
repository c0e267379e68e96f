// Stand-in for Minecraft 1.21.1's EntityType, written from this project's calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {
    /**
     * The game types these Player, Zombie, Cow and Pig instead.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player");
    public static final EntityType<LivingEntity> ZOMBIE = new EntityType<>("zombie");
    public static final EntityType<LivingEntity> COW = new EntityType<>("cow");
    public static final EntityType<LivingEntity> PIG = new EntityType<>("pig");

    private EntityType(String id) { BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(id), this); }
}
