// Stand-in for Minecraft's ItemEntity: falls onto blocks' collision shapes, picked up by a touching player.
package net.minecraft.world.entity.item;

import net.minecraft.core.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(level, x, y, z, stack, 0, 0, 0); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(new Vec3(dx, dy, dz));
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    @Override
    public void tick() {
        // No despawn age and no merging with nearby stacks here, unlike Minecraft's item entities.
        if (level().isClientSide()) return;
        if (pickupDelay > 0) pickupDelay--;
        Vec3 m = getDeltaMovement().add(0, -0.04, 0);
        double x = getX() + m.x, y = getY() + m.y, z = getZ() + m.z;
        BlockPos p = BlockPos.containing(x, y, z);
        VoxelShape s = level().getBlockState(p).getCollisionShape(level(), p);
        if (!s.isEmpty() && y < p.getY() + s.max(Direction.Axis.Y)) {
            y = p.getY() + s.max(Direction.Axis.Y);
            m = Vec3.ZERO;
        }
        setPos(x, y, z);
        setDeltaMovement(m.scale(0.98));
        if (pickupDelay == 0) touchPlayers();
    }
    /**
     * Takes the whole stack or nothing; Minecraft can pick up part of a stack and awards the
     * pickup stat.
     */
    @Override
    public void playerTouch(Player player) { if (player.addItem(item)) discard(); }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { output.store("Item", ItemStack.OPTIONAL_CODEC, item); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { item = input.read("Item", ItemStack.OPTIONAL_CODEC).orElse(item); }
}
