package pl.bribelor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rzucony toporek: wiruje w locie, rani pierwsza trafiona istote i wbija sie w blok (z
 * axeThrowStick) albo odbija sie i wypada jako przedmiot. Wlasciciel odzyskuje go, podnoszac.
 */
public class ThrownAxe extends AbstractArrow {

    /** Obrot w locie, stopnie na tick. */
    private static final float SPIN_PER_TICK = 40f;

    /**
     * The thrown stack is synced so the client copy can draw the right axe.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ThrownAxe.class, EntityDataSerializers.ITEM_STACK);

    /**
     * Set only by the player constructor and on load; the entity-type constructor leaves it 0, and
     * a save without "Damage" also reads back as 0.
     */
    private float damage;
    /** Only the first entity hit is hurt; after that the axe just drops. */
    private boolean dealtDamage;
    // Spin is computed on each side from its own ticks; it stops once the axe is stuck.
    private float spin;
    private float spinOld;

    /** For the entity type (spawning and loading). */
    public ThrownAxe(EntityType<? extends ThrownAxe> type, Level level) {
        super(type, level);
    }

    /** Toporek rzucony przez gracza: {@code stack} to jeden rzucony przedmiot, {@code damage} obrazenia trafienia. */
    public ThrownAxe(ServerLevel level, Player owner, ItemStack stack, float damage) {
        // The thrown stack fills both stack arguments of the arrow constructor.
        super(Bribelor.THROWN_AXE, owner, level, stack, stack);
        this.damage = damage;
        // A copy, so later changes to the caller's stack do not change the axe that is drawn.
        entityData.set(DATA_ITEM, stack.copy());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts empty; the renderer draws nothing while the synced stack is still empty.
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    /** The thrown axe stack (synced, readable on the client copy). */
    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    /** Kat obrotu w stopniach, interpolowany; staly, gdy toporek tkwi w bloku. */
    public float getSpin(float partialTick) {
        return Mth.lerp(partialTick, spinOld, spin);
    }

    @Override
    public void tick() {
        // Saved before the increment so getSpin can blend between the last tick and this one.
        spinOld = spin;
        // At 40 degrees a tick and 20 ticks a second, that is 800 degrees a second.
        if (!isInGround()) spin += SPIN_PER_TICK;
        super.tick();
    }

    @Override
    protected boolean canHitEntity(Entity e) {
        // Once the first hit has been dealt, no further entity can be hit.
        return !dealtDamage && super.canHitEntity(e);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Set on both sides, so the client copy also stops hitting entities.
        dealtDamage = true;
        if (level() instanceof ServerLevel server) {
            Entity target = hit.getEntity();
            target.hurtServer(server, server.damageSources().thrown(this, getOwner()), damage);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1f, 1f);
        }
        // Odbija sie od celu i opada, jak trojzab.
        Vec3 m = getDeltaMovement();
        // Flight (1, 0.5, 0) becomes (-0.01, -0.05, 0): almost no horizontal speed is left, so it
        // drops near the target.
        setDeltaMovement(new Vec3(m.x * -0.01, m.y * -0.1, m.z * -0.01));
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // Only the server chooses between sticking and dropping; the client copy does nothing
        // here.
        if (!(level() instanceof ServerLevel server)) return;
        server.playSound(null, getX(), getY(), getZ(),
                server.getBlockState(hit.getBlockPos()).getSoundType().getHitSound(), SoundSource.PLAYERS, 1f, 1f);
        if (Bribelor.CONFIG.axeThrowStick) {
            // The arrow behaviour lodges the axe in the block.
            super.onHitBlock(hit);
            return;
        }
        // Bez wbijania: odbija sie i wypada jako przedmiot (chyba ze to kopia z trybu tworczego).
        if (pickup == Pickup.ALLOWED) {
            // Steps back 0.3 blocks against the flight, so the item spawns outside the block it
            // hit.
            Vec3 at = hit.getLocation().subtract(getDeltaMovement().normalize().scale(0.3));
            // A flight of (2, 0, 1) gives (-0.3, 0, -0.15) sideways; the upward speed is always
            // 0.2.
            Vec3 m = getDeltaMovement().scale(-0.15);
            ItemEntity item = new ItemEntity(server, at.x, at.y, at.z, getPickupItem(), m.x, 0.2, m.z);
            item.setDefaultPickUpDelay();
            server.addFreshEntity(item);
        }
        // Removed either way; when pickup is not ALLOWED, no item is left behind.
        discard();
    }

    @Override
    protected boolean tryPickup(Player player) {
        // Toporek wraca do wlasciciela; bez wlasciciela podnosi go ktokolwiek.
        Entity owner = getOwner();
        // The owner test runs first; super.tryPickup still applies its own pickup rules.
        return (owner == null || owner == player) && super.tryPickup(player);
    }

    /** Niesiony toporek. */
    @Override
    protected ItemStack getDefaultPickupItem() {
        // A copy, so the synced stack itself is never handed out.
        return getItem().copy();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Damage", damage);
        output.putBoolean("DealtDamage", dealtDamage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key gives 0 damage, and dealtDamage reads back as false.
        damage = input.getFloatOr("Damage", 0f);
        dealtDamage = input.getBooleanOr("DealtDamage", false);
        // The synced stack is rebuilt from the saved pickup stack.
        entityData.set(DATA_ITEM, getPickupItem());
    }
}
