// Stand-in for Minecraft's AbstractArrow: owner, pickup rule and launch; flight and hits come later.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    public Pickup pickup = Pickup.DISALLOWED;
    protected ItemStack pickupItemStack = ItemStack.EMPTY;
    private Entity owner;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem,
            ItemStack weapon) {
        this(type, level);
        this.owner = owner;
        pickupItemStack = pickupItem.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    public Entity getOwner() { return owner; }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(xRot + roll)), Math.cos(yaw) * Math.cos(pitch),
                velocity, inaccuracy);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
