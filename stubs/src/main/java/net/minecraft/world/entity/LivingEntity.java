// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.*;

public abstract class LivingEntity extends Entity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health = 20;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return hands[0]; }
    public ItemStack getOffhandItem() { return hands[1]; }
    public float getHealth() { return health; }

    /**
     * Only a held axe's damage is added to the default; Minecraft reads the entity's attribute map
     * with all its modifiers.
     */
    public double getAttributeValue(Attribute attribute) {
        return attribute.defaultValue() + (attribute == Attributes.ATTACK_DAMAGE
                && getMainHandItem().getItem() instanceof AxeItem axe ? axe.attackDamage : 0);
    }

    /**
     * Does nothing here; Minecraft starts the arm swing and tells tracking clients.
     */
    public void swing(InteractionHand hand, boolean updateSelf) { }

    // The use counter: starts at the item's use duration and counts down one per tick.
    @Override
    public void tick() { if (isUsingItem()) useItemRemaining--; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack s = getItemInHand(hand);
        if (s.isEmpty() || isUsingItem()) return;
        useItem = s;
        useItemRemaining = s.getUseDuration(this);
    }

    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Takes off the full amount with no armour or invulnerability ticks, and returns true even
        // for an entity that is already dead.
        health -= amount;
        if (health <= 0) remove(RemovalReason.KILLED);
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Health", health); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { health = input.getFloatOr("Health", 20); }
}
