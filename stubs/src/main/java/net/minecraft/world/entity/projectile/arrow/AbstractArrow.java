// Stand-in for Minecraft's AbstractArrow: flight with gravity and drag, hits along the motion, sticking, pickup by touch, facing its motion when shot.
package net.minecraft.world.entity.projectile.arrow;

import java.util.*;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.*;

public abstract class AbstractArrow extends Entity {
    private static final EntityDataAccessor<Boolean> IN_GROUND = SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BOOLEAN);
    public Pickup pickup = Pickup.DISALLOWED;
    protected ItemStack pickupItemStack = ItemStack.EMPTY;
    private Entity owner;
    private UUID ownerId;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem,
            ItemStack weapon) {
        this(type, level);
        this.owner = owner;
        ownerId = owner.getUUID();
        pickupItemStack = pickupItem.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    public Entity getOwner() {
        if (owner == null && ownerId != null) owner = level().getEntity(ownerId);
        return owner;
    }

    public boolean isInGround() { return entityData.get(IN_GROUND); }
    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    protected abstract ItemStack getDefaultPickupItem();

    // Sets the motion and turns the arrow to face it: yaw from the horizontal direction, pitch from the rise.
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        // No random spread from inaccuracy and no shooter motion added, unlike Minecraft, which
        // adds both.
        Vec3 v = calculateViewVector(xRot, yRot);
        Vec3 m = new Vec3(v.x, -Math.sin(Math.toRadians(xRot + roll)), v.z).normalize().scale(velocity);
        setDeltaMovement(m);
        setYRot((float) Math.toDegrees(Math.atan2(m.x, m.z)));
        setXRot((float) Math.toDegrees(Math.atan2(m.y, Math.sqrt(m.x * m.x + m.z * m.z))));
    }

    // Server side: stuck arrows wait for a touching player; flying ones hit the nearest living entity or block
    // along this tick's motion, else move on with drag 0.99 and gravity 0.05.
    @Override
    public void tick() {
        if (level().isClientSide()) return;
        // Stuck arrows stay here forever; Minecraft discards them after a time in the ground and
        // lets them fall when the block goes.
        if (isInGround()) {
            touchPlayers();
            return;
        }
        // Flight ignores water; Minecraft uses a stronger drag there.
        Vec3 from = position(), m = getDeltaMovement(), to = from.add(m);
        BlockHitResult block = level().clip(from, to);
        Vec3 end = block == null ? to : block.getLocation();
        Entity target = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, new AABB(from, end).inflate(1))) {
            Vec3 h = e.getBoundingBox().inflate(0.3).clip(from, end).orElse(null);
            if (h != null && canHitEntity(e) && h.distanceToSqr(from) < best) {
                best = h.distanceToSqr(from);
                target = e;
            }
        }
        if (target != null) onHitEntity(new EntityHitResult(target));
        else if (block != null) onHitBlock(block);
        else {
            setPos(to.x, to.y, to.z);
            setDeltaMovement(m.scale(0.99).add(0, -0.05, 0));
        }
    }

    protected boolean canHitEntity(Entity e) { return e != getOwner() && !e.isSpectator(); }
    /**
     * Only discards the arrow; Minecraft deals damage scaled by speed and applies knockback.
     */
    protected void onHitEntity(EntityHitResult hit) { discard(); }

    // Sticks where it hit, a little inside the block.
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 p = hit.getLocation().add(getDeltaMovement().normalize().scale(0.05));
        setPos(p.x, p.y, p.z);
        setDeltaMovement(Vec3.ZERO);
        entityData.set(IN_GROUND, true);
    }

    // Takes the arrow away when the touching player picks it up.
    @Override
    public void playerTouch(Player player) { if (tryPickup(player)) discard(); }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.addItem(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(IN_GROUND, false); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("item", ItemStack.OPTIONAL_CODEC, pickupItemStack);
        output.putInt("pickup", pickup.ordinal());
        output.putBoolean("inGround", isInGround());
        if (ownerId != null) output.store("Owner", UUIDUtil.CODEC, ownerId);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        pickupItemStack = input.read("item", ItemStack.OPTIONAL_CODEC).orElseGet(this::getDefaultPickupItem);
        pickup = Pickup.values()[input.getIntOr("pickup", 0)];
        entityData.set(IN_GROUND, input.getBooleanOr("inGround", false));
        ownerId = input.read("Owner", UUIDUtil.CODEC).orElse(null);
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
