// Stand-in for Minecraft's DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    /**
     * Both return a bare source that drops the entity and owner; Minecraft's sources record them.
     */
    public DamageSource fallingBlock(Entity entity) { return new DamageSource(); }
    public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource(); }
}
