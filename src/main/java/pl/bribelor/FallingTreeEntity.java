/*
 * Simulates a felled tree as a single entity whose server tick runs a phase machine: an optional
 * whole-tree drop and creak, a rotational fall about a pivot, landing, then either progressive
 * shattering into drops and placed logs or a lying trunk backed by real collider blocks. Synced
 * data carries the shape, angle, phase, broken-entry count and whole-tree offset to clients, which
 * interpolate angle and offset and hand the entity to CLIENT_HOOKS for effects. Loops over shape
 * entries start at the broken count, so already shattered entries stop colliding, crushing or
 * hurting. Collider positions live in a set that must be cleared from the world when the entity is
 * destroyed. Chopping a lying trunk can split it into new detached fragment entities that fall,
 * settle or float on their own.
 */
package pl.bribelor;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Padajace drzewo jako jedna encja: skrzypienie, obrot wokol pivota, uderzenie,
 *  rozbicie na loot albo lezacy pien z kolizja. Efekty klienta idą przez {@link TreeClientHooks}. */
public class FallingTreeEntity extends Entity {

    /**
     * Synced tree shape; updateShapeCache compares it by reference, so any change must set a new
     * TreeShape instance for hitbox and per-entry caches to refresh.
     */
    private static final EntityDataAccessor<TreeShape> DATA_SHAPE =
            SynchedEntityData.defineId(FallingTreeEntity.class, TreeShape.SERIALIZER);
    /**
     * Base block of the tree; every entry position is relative to it and the rotation frame starts
     * from it.
     */
    private static final EntityDataAccessor<BlockPos> DATA_ORIGIN =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Written from theta at the end of every server tick; clients copy it into clientAngle for
     * interpolation.
     */
    private static final EntityDataAccessor<Float> DATA_ANGLE =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * X component of the horizontal fall direction; used by the frame, by knockback and drop
     * velocity, and as part of the rotation axis in rotatedLog.
     */
    private static final EntityDataAccessor<Float> DATA_DIR_X =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Z component of the fall direction, paired with DATA_DIR_X.
     */
    private static final EntityDataAccessor<Float> DATA_DIR_Z =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Horizontal pivot parameter produced by TreePhysics.computePivot and passed into every Frame.
     */
    private static final EntityDataAccessor<Float> DATA_PIVOT =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Height of the pivot row above the origin; the entity itself is positioned at origin y plus
     * this value.
     */
    private static final EntityDataAccessor<Integer> DATA_PIVOT_Y =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
    /**
     * Count of leading entries already shattered; shatter advances it and reordering or shape
     * replacement resets it to 0 because indices change.
     */
    private static final EntityDataAccessor<Integer> DATA_BROKEN =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
    /**
     * Phase ordinal; getPhase clamps it, so a stray value maps to the first or last phase instead
     * of throwing.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
    /**
     * Incremented once per impact; clients detect new impacts by comparing it to
     * clientSeenImpacts.
     */
    private static final EntityDataAccessor<Integer> DATA_IMPACTS =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
    /**
     * Impact strength for client effects, clamped to 0..1.3 in impactEffects.
     */
    private static final EntityDataAccessor<Float> DATA_IMPACT_POWER =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_SNOWY =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Whole-tree offset as floats; setOffset is the only writer on the server.
     */
    private static final EntityDataAccessor<Vector3fc> DATA_OFFSET =
            SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.VECTOR3);

    /**
     * Ordinals are synced through DATA_PHASE, so reordering these constants changes what clients
     * see; saves use the names instead.
     */
    public enum Phase {
        /** Skrzypienie przed upadkiem (poprzedzone ewentualnym opadaniem calego drzewa). */
        CREAK,
        /** Obrot wokol pivota az do uderzenia. */
        FALL,
        /** Chwila po uderzeniu przed rozbiciem. */
        LANDED,
        /** Stopniowe rozbijanie wpisow na loot. */
        SHATTER,
        /** Pien lezy na ziemi jako kolizja. */
        LYING
    }

    /**
     * Static and volatile so any thread sees a replacement; tick swaps in NONE after a hook
     * throws, disabling effects for every tree.
     */
    public static volatile TreeClientHooks CLIENT_HOOKS = TreeClientHooks.NONE;

    /** Bazowe przyspieszenie grawitacyjne. */
    private static final double GRAVITY = 0.024525;
    /** Ile tickow po wyladowaniu drzewo czeka przed rozbiciem. */
    private static final int SETTLE_TICKS = 5;
    /** W ilu tickach drzewo rozbija sie na loot. */
    private static final int SHATTER_TICKS = 12;

    /** Czas skrzypienia z configu (sekundy -> ticki). */
    private static int creakTicks() {
        // Seconds to ticks at 20 per second, rounded; 1.5 s gives 30 ticks, and 0 makes tickCreak
        // switch to FALL on its first counted tick.
        return (int) Math.round(Bribelor.CONFIG.creakSeconds * 20.0);
    }
    /** Minimalny kat upadku, przy ktorym klody zostaja polozone w swiecie. */
    private static final double MIN_LYING_ANGLE = Math.toRadians(55.0);
    /** Minimalny kat upadku, przy ktorym pien zostaje jako lezaca encja. */
    private static final double KEEP_TRUNK_ANGLE = Math.toRadians(25.0);
    /** Limit rekurencji dla destroyBlock. */
    private static final int BLOCK_DESTROY_RECURSION = 512;

    /**
     * Server-side authority for the phase; clients read DATA_PHASE through getPhase instead of
     * this field.
     */
    private Phase phase = Phase.CREAK;
    /**
     * Total server ticks lived; tickServer forces a shatter once it passes 600 in any phase except
     * LYING.
     */
    private int age;
    /**
     * Ticks since the last setPhase; the creak length, settle delay, periodic checks and despawn
     * timer all count with it.
     */
    private int phaseAge;

    // --- fizyka (server) ---
    private double theta;   // kat pochylenia ku przodowi, rad (MAX_ANGLE = lezy)
    /**
     * Positive omega moves the tree toward the ground; a bounce makes it negative so the tree
     * lifts back before gravity wins again.
     */
    private double omega;   // predkosc katowa, rad/tick
    /**
     * Bounces taken so far, compared against the configured maximum in tickFall.
     */
    private int bounces;
    /**
     * Largest impact speed seen; impactBreak scales its break chance with it.
     */
    private double hardestImpact;
    /**
     * Guards the single leaf whoosh per fall; set true for loaded and split-off entities so they
     * stay silent.
     */
    private boolean whooshPlayed;

    // --- kontekst rozgrywki (server) ---
    private ItemStack tool = ItemStack.EMPTY;
    /**
     * When true, destroyBlock calls pass false for drops and the shatter and split paths skip
     * loot.
     */
    private boolean creative;
    /**
     * Stored as a UUID and resolved only when needed, so an offline chopper yields null from
     * chopperPlayer.
     */
    private UUID chopper;
    /**
     * Chain depth of domino felling; compared with maxDominoChain and passed on incremented.
     */
    private int dominoDepth;
    private boolean layLogs;
    /** Po upadku pien zostaje jako lezaca encja, korona rozbija sie na loot. */
    private boolean keepTrunk;
    /** Fragment bez oparcia przy podstawie - opada i obraca sie swobodnie. */
    private boolean detached;
    /** Luzny fragment lezy na ziemi i ma postawione kolizje. */
    private boolean freeResting;
    /**
     * Shared vertical speed: the pre-creak drop, loose-fragment gravity and water buoyancy each
     * reuse and reset it.
     */
    private double fallVelocity;
    /** Przesuniecie calego drzewa (spadek, woda, luzne fragmenty). */
    private Vec3 offset = Vec3.ZERO;
    /** Wysokosc opadania przed skrzypieniem (drzewo opada w calosci). */
    private double dropLeft;

    /** Przesuniecie po stronie klienta (interpolowane). */
    private Vec3 clientOffset = Vec3.ZERO;
    /**
     * Previous client offset, the start point for getOffset interpolation.
     */
    private Vec3 clientOffsetOld = Vec3.ZERO;
    // --- tryb LYING: bloki kolizji lezacego pnia ---
    private final LongOpenHashSet colliders = new LongOpenHashSet();
    /** Kat, do ktorego pien jeszcze dopada przed postawieniem kolizji (-1 = brak). */
    private double settleTarget = -1.0, settleOmega;
    /**
     * UUIDs of living entities already hit; nothing in this class clears it, so a victim is hurt
     * or pushed at most once per tree entity.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /** Pozycje juz polozonych klod. */
    private final Set<Long> placedLogs = new HashSet<>();
    /** Sadzonki z lootu odlozone do posadzenia w miejscu pnia. */
    private final List<ItemStack> reservedSaplings = new ArrayList<>();
    /** Stan "w wodzie" per wpis - plusk tylko przy wejsciu. */
    private boolean[] inWater;
    /**
     * Ticks before another splash sound may play; particles are not limited by it.
     */
    private int splashCooldown;

    // --- wizualne (client) - interpolowane ---
    private float clientAngle;
    /**
     * Angle from the previous client tick, the lerp start for getAngle.
     */
    private float clientAngleOld;
    /**
     * Counts client ticks so the first one can copy current values into the old ones.
     */
    private int clientAge;
    /** Co renderer i efekty juz przetworzyly. */
    public int clientSeenImpacts;
    /**
     * Starts at -1 so the first synced phase, ordinal 0, already differs from what the client has
     * seen.
     */
    public int clientSeenPhase = -1;
    /**
     * Broken count already processed by client effects.
     */
    public int clientSeenBroken;

    // --- cache ksztaltu (rozmiar hitboxa) ---
    private TreeShape cachedShape;
    /**
     * Hitbox derived from cachedShape; null until a non-empty shape is seen, and getDimensions
     * falls back to the default then.
     */
    private EntityDimensions cachedDimensions;

    /**
     * Required entity constructor; spawning code normally goes through create so the synced data
     * is filled in.
     */
    public FallingTreeEntity(EntityType<? extends FallingTreeEntity> type, Level level) {
        super(type, level);
        // Vanilla movement collision is switched off; this class moves the tree itself through
        // theta and offset.
        this.noPhysics = true;
    }

    /**
     * Convenience overload that computes the pivot from the same shape the entity carries.
     */
    public static FallingTreeEntity create(ServerLevel level, BlockPos base, TreeShape shape,
                                           float dirX, float dirZ, int pivotY, ItemStack tool,
                                           boolean creative, ServerPlayer chopper,
                                           int dominoDepth, boolean snowy) {
        return create(level, base, shape, shape, dirX, dirZ, pivotY, tool, creative,
                chopper, dominoDepth, snowy);
    }

    /** Jak wyzej, ale pivot liczony z innego ksztaltu niz ksztalt encji. */
    public static FallingTreeEntity create(ServerLevel level, BlockPos base, TreeShape shape,
                                           TreeShape pivotShape, float dirX, float dirZ, int pivotY,
                                           ItemStack tool, boolean creative,
                                           ServerPlayer chopper, int dominoDepth, boolean snowy) {
        // The entity is not added to the level here; callers must add it themselves.
        FallingTreeEntity e = new FallingTreeEntity(Bribelor.FALLING_TREE, level);
        // Centres the entity on the base block horizontally and places it at the pivot height.
        e.setPos(base.getX() + 0.5, base.getY() + pivotY, base.getZ() + 0.5);
        e.tool = tool;
        e.creative = creative;
        // Only the UUID is kept; a null chopper leaves domino protection checks and progress
        // awards without a player.
        e.chopper = chopper != null ? chopper.getUUID() : null;
        e.dominoDepth = dominoDepth;
        e.entityData.set(DATA_ORIGIN, base);
        e.entityData.set(DATA_DIR_X, dirX);
        e.entityData.set(DATA_DIR_Z, dirZ);
        e.entityData.set(DATA_PIVOT_Y, pivotY);
        // The pivot may come from a different shape than the one rendered, for example to keep a
        // full tree's pivot for a partial piece.
        e.entityData.set(DATA_PIVOT, TreePhysics.computePivot(pivotShape, dirX, dirZ, pivotY));
        e.entityData.set(DATA_SNOWY, snowy);
        // Set last so that updateShapeCache sees the final shape and sizes the hitbox from it.
        e.entityData.set(DATA_SHAPE, shape);
        e.updateShapeCache();
        return e;
    }

    /**
     * Defaults give an empty shape, which tickServer discards on the first tick, so only created
     * or loaded entities survive.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SHAPE, TreeShape.EMPTY);
        builder.define(DATA_ORIGIN, BlockPos.ZERO);
        builder.define(DATA_ANGLE, 0.0f);
        builder.define(DATA_DIR_X, 1.0f);
        builder.define(DATA_DIR_Z, 0.0f);
        builder.define(DATA_PIVOT, 0.5f);
        builder.define(DATA_PIVOT_Y, 0);
        builder.define(DATA_BROKEN, 0);
        builder.define(DATA_PHASE, 0);
        builder.define(DATA_IMPACTS, 0);
        builder.define(DATA_IMPACT_POWER, 0f);
        builder.define(DATA_SNOWY, false);
        builder.define(DATA_OFFSET, new Vector3f());
    }

    // --- wspolne gettery (server i klient) ---

    public TreeShape getShape() { return entityData.get(DATA_SHAPE); }
    public BlockPos getOrigin() { return entityData.get(DATA_ORIGIN); }
    public float getDirX() { return entityData.get(DATA_DIR_X); }
    public float getDirZ() { return entityData.get(DATA_DIR_Z); }
    public float getPivot() { return entityData.get(DATA_PIVOT); }
    public int getPivotY() { return entityData.get(DATA_PIVOT_Y); }
    public int getBrokenCount() { return entityData.get(DATA_BROKEN); }
    public boolean isSnowy() { return entityData.get(DATA_SNOWY); }
    /**
     * Reads the synced ordinal so both sides agree; the clamp protects against values outside the
     * enum.
     */
    public Phase getPhase() {
        int i = entityData.get(DATA_PHASE);
        Phase[] v = Phase.values();
        return v[Mth.clamp(i, 0, v.length - 1)];
    }
    public int getImpacts() { return entityData.get(DATA_IMPACTS); }
    public float getImpactPower() { return entityData.get(DATA_IMPACT_POWER); }

    /** Interpolowany kat (klient). */
    public float getAngle(float partialTick) {
        // Blends between the last two synced angles for smooth rendering between ticks.
        return Mth.lerp(partialTick, clientAngleOld, clientAngle);
    }

    /** Chwilowa predkosc katowa w rad/tick; dodatnia = idzie w dol. */
    public float getClientAngularSpeed() {
        // Difference of the last two synced angles, so it lags the server by one tick and is 0 on
        // the first client tick.
        return clientAngle - clientAngleOld;
    }

    /**
     * A new Frame is built on every call from synced data, so loops that call entryCenter rebuild
     * it once per entry.
     */
    public TreePhysics.Frame frame() {
        return new TreePhysics.Frame(getOrigin(), getDirX(), getDirZ(), getPivot(), getPivotY());
    }

    /** Srodek wpisu w swiecie: obrot wokol pivota plus przesuniecie drzewa. */
    public Vec3 entryCenter(TreeShape.Entry e, double angle) {
        // Rotates the entry about the pivot first, then adds the side-appropriate offset.
        Vec3 c = frame().center(e, angle);
        // Clients use the interpolation target and the server the authoritative offset, so both
        // place entries the same way once synced.
        Vec3 off = level().isClientSide() ? clientOffset : offset;
        // The identity check against Vec3.ZERO only skips an addition; a different zero vector
        // still adds correctly.
        return off == Vec3.ZERO ? c : c.add(off);
    }

    /** Przesuniecie drzewa interpolowane na kliencie. */
    public Vec3 getOffset(float partialTick) {
        // Component-wise lerp between the last two client offsets, matching getAngle's timing.
        return new Vec3(Mth.lerp(partialTick, clientOffsetOld.x, clientOffset.x),
                Mth.lerp(partialTick, clientOffsetOld.y, clientOffset.y),
                Mth.lerp(partialTick, clientOffsetOld.z, clientOffset.z));
    }

    /** Ustawia wysokosc, z ktorej cale drzewo opada przed skrzypieniem. */
    public void startDrop(double height) {
        // Must run before the first CREAK tick: a positive dropLeft makes tickCreak lower the tree
        // instead of swaying.
        this.dropLeft = height;
        // Starts the tree raised by the full height; tickCreak lowers it until y reaches 0.
        setOffset(new Vec3(0, height, 0));
    }

    /** Jedyny setter przesuniecia; synchronizuje je z klientem. */
    private void setOffset(Vec3 off) {
        // Keeps the server field and the synced vector together; writing offset directly would
        // leave clients at the old position.
        this.offset = off;
        this.entityData.set(DATA_OFFSET, new Vector3f((float) off.x, (float) off.y, (float) off.z));
    }

    /** Pozycja pierwszego wpisu ksztaltu pod danym katem - miejsce efektow uderzenia. */
    public Vec3 tipPosition(double angle) {
        // Entry 0 marks the impact point, so its meaning follows the order TreeShape gives its
        // entries.
        TreeShape shape = getShape();
        if (shape.isEmpty()) {
            // With no entries the entity position is used so effects still have a location.
            return position();
        }
        return entryCenter(shape.entries().get(0), angle);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Uses the shape-derived size once one exists, so collisions and culling cover the whole
        // tree.
        return cachedDimensions != null ? cachedDimensions : super.getDimensions(pose);
    }

    /** Hitbox liczony z wysokosci i promienia ksztaltu; przeliczany tylko przy zmianie ksztaltu. */
    private void updateShapeCache() {
        // Runs on both sides every tick; the reference check makes it cheap when nothing changed.
        TreeShape shape = getShape();
        if (shape == cachedShape) return;
        cachedShape = shape;
        // Splash state is indexed by entry, so any shape change invalidates it before
        // splashIntoWater rebuilds it.
        inWater = null; // entries sie zmienily - indeksy per-wpis sa nieaktualne
        // An empty shape keeps the previous dimensions; tickServer discards such entities anyway.
        if (shape.isEmpty()) return;
        // Reach in any direction: height plus radius plus a margin of 2; height 10 and radius 3
        // give r = 15, so a box 30 wide and 15 tall.
        float r = shape.height() + shape.radius() + 2f;
        // Width is capped at 160 and height at 80 so a huge shape cannot produce an unbounded
        // hitbox.
        cachedDimensions = EntityDimensions.fixed(
                Math.min(r * 2f, 160f),
                Math.min(r, 80f)
        );
        // Makes the entity apply the new dimensions through getDimensions.
        refreshDimensions();
    }

    @Override
    public void tick() {
        // Called first so a shape that arrived by sync is cached before the server or client
        // branch uses it.
        updateShapeCache();
        if (level() instanceof ServerLevel serverLevel) {
            tickServer(serverLevel);
        } else {
            // Shifts the current values into the old ones before reading new synced values, giving
            // one tick of interpolation.
            clientAngleOld = clientAngle;
            clientAngle = entityData.get(DATA_ANGLE);
            clientOffsetOld = clientOffset;
            Vector3fc o = entityData.get(DATA_OFFSET);
            clientOffset = new Vec3(o.x(), o.y(), o.z());
            // On the very first client tick old and new are made equal, so the tree does not sweep
            // in from angle 0 or offset zero.
            if (clientAge++ == 0) {
                clientAngleOld = clientAngle;
                clientOffsetOld = clientOffset;
            }
            // Any throwable from the hooks is caught so rendering effects cannot stop the entity
            // tick.
            try {
                CLIENT_HOOKS.tick(this);
            } catch (Throwable t) {
                // Efekty wizualne nie moga wywrocic fizyki; logujemy i wylaczamy hooki.
                Bribelor.LOGGER.error("Blad efektow padajacego drzewa", t);
                CLIENT_HOOKS = TreeClientHooks.NONE;
            }
        }
    }

    /**
     * Server step: counts ages, dispatches by phase, then publishes theta.
     */
    private void tickServer(ServerLevel level) {
        TreeShape shape = getShape();
        // A tree with no entries has nothing to simulate and is removed at once.
        if (shape.isEmpty()) {
            discard();
            return;
        }
        age++;
        phaseAge++;
        // Zabezpieczenie: po 600 tickach niezlezace drzewo zawsze jest rozbijane.
        if (phase != Phase.LYING && age > 600) {
            startShatter();
        }

        // Each phase handler may call setPhase, so the next phase starts on the following tick
        // with phaseAge reset.
        switch (phase) {
            case CREAK -> tickCreak(level, shape);
            case FALL -> tickFall(level, shape);
            case LANDED -> {
                // Plants along the landed trunk are crushed on the first LANDED tick only.
                if (phaseAge == 1) crushPlants(level, shape);
                // After SETTLE_TICKS ticks of rest the tree moves on to shattering or lying.
                if (phaseAge >= SETTLE_TICKS) startShatter();
            }
            case SHATTER -> tickShatter(level, shape);
            case LYING -> tickLying(level);
        }
        // Runs after every phase so clients always see the current tilt, including sway, settling
        // and floating rotation.
        entityData.set(DATA_ANGLE, (float) theta);
    }

    // --- CREAK: skrzypienie zapowiadajace upadek ---

    private void tickCreak(ServerLevel level, TreeShape shape) {
        // While dropLeft is positive the tree first falls vertically as a whole; swaying waits
        // until it lands.
        if (dropLeft > 0) {
            // Opadanie calego drzewa przed skrzypieniem.
            theta = 0;
            // Holding phaseAge at 0 makes the creak timer start only after landing.
            phaseAge = 0; // skrzypienie startuje dopiero po wyladowaniu
            // Speed grows by 0.08 per tick up to 0.6; a 1-block drop takes 4 ticks (0.08, 0.24,
            // 0.48, then 0.80 passes zero).
            fallVelocity = Math.min(fallVelocity + 0.08, 0.6);
            double y = offset.y - fallVelocity;
            // Still above ground: keep falling next tick.
            if (y > 0) {
                setOffset(new Vec3(0, y, 0));
                return;
            }
            // Landing clears the drop state, snaps the offset to zero and plays a single thud with
            // particles.
            dropLeft = 0;
            fallVelocity = 0;
            setOffset(Vec3.ZERO);
            BlockState log = firstLogState(shape);
            Vec3 p = position();
            level.playSound(null, p.x, p.y, p.z, log.getSoundType().getFallSound(),
                    SoundSource.BLOCKS, 1.4f, 0.6f);
            level.playSound(null, p.x, p.y, p.z, log.getSoundType().getHitSound(),
                    SoundSource.BLOCKS, 1.0f, 0.5f);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            NotchedLogBlock.stripped(log)),
                    p.x, p.y + 0.1, p.z, 24, 0.4, 0.05, 0.4, 0.1);
            return;
        }
        // Read from config every tick, so a config change alters a creak already in progress.
        int creak = creakTicks();
        // kolysanie wygasa do konca skrzypienia
        double fade = creak <= 0 ? 0 : 1.0 - (double) phaseAge / creak;
        // Sine sway with a peak of 0.018 rad that shrinks linearly; with creak 30 and phaseAge 15
        // the amplitude is 0.009.
        theta = Math.sin(phaseAge * 1.4) * 0.018 * fade;
        Vec3 p = position();
        BlockState log = firstLogState(shape);
        // A creak sound every 5 ticks, starting at phaseAge 1.
        if (phaseAge % 5 == 1) {
            level.playSound(null, p.x, p.y + 1, p.z, log.getSoundType().getHitSound(),
                    SoundSource.BLOCKS, 0.7f, 0.5f + level.getRandom().nextFloat() * 0.1f);
        }
        // A zero or negative creak length triggers this at once because phaseAge is at least 0.
        if (phaseAge >= creak) {
            theta = 0;
            // A small initial angular speed so the fall starts visibly; gravity alone near upright
            // would be slow.
            omega = 0.012;
            setPhase(Phase.FALL);
            float size = sizeFactor(shape);
            level.playSound(null, p.x, p.y + 1.5, p.z, log.getSoundType().getBreakSound(),
                    SoundSource.BLOCKS, 1.3f, 0.5f);
            if (Bribelor.CONFIG.fallSounds) {
                level.playSound(null, p.x, p.y + 1.5, p.z, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                        SoundSource.BLOCKS, 0.5f + size * 0.4f, 0.55f - size * 0.1f);
            }
        }
    }

    // --- FALL: swobodny upadek, kolizja z terenem ---

    private void tickFall(ServerLevel level, TreeShape shape) {
        // ramie z podniesionym pivotem jest krotsze
        double length = Math.max(3, shape.height() - getPivotY());
        // Fall speed enters squared, so doubling it quadruples the angular acceleration.
        double speed = Bribelor.CONFIG.fallSpeed;
        BribelorConfig cfg = Bribelor.CONFIG;
        // The gravity multiplier applies only in advanced mode.
        double g = GRAVITY * (cfg.adv() ? cfg.gravityMultiplier : 1.0);
        // Rigid-rod swing: alpha = 1.5·g·speed²/length·sin θ, with θ held at least 0.03 so an
        // upright tree still accelerates; g 0.024525, speed 1, length 10 and θ 0.03 give about
        // 0.00011 rad/tick².
        double alpha = 1.5 * g * speed * speed / length * Math.sin(Math.max(theta, 0.03));
        omega += alpha;
        // Opor powietrza skalowany wielkoscia korony; bez trybu zaawansowanego stale 0.995.
        double crown = Math.min(1.0, shape.leafCount() / 150.0);
        // Advanced drag factor is 1 − (0.001 + airDrag·0.009·crown); airDrag 1 with a full crown
        // of 150+ leaves multiplies omega by 0.99 each tick.
        omega *= cfg.adv() ? (1.0 - (0.001 + cfg.airDrag * 0.009 * crown)) : 0.995;

        // Kept so a hit can roll the angle back to the last collision-free value.
        double previous = theta;
        theta += omega;

        // korona przecina powietrze - jeden swist przy rozpedzie
        if (!whooshPlayed && omega > 0.035 && shape.leafCount() > 10) {
            whooshPlayed = true;
            BlockState leaves = firstLeavesState(shape);
            if (leaves != null) {
                Vec3 tip = tipPosition(theta);
                level.playSound(null, tip.x, tip.y, tip.z, leaves.getSoundType().getBreakSound(),
                        SoundSource.BLOCKS, 1.0f + sizeFactor(shape), 0.6f);
            }
        }

        // Entity contact checks only run above 0.05 rad/tick, and only when damage or knockback is
        // enabled.
        if ((cfg.damageEntities || (cfg.adv() && cfg.knockback > 0)) && omega > 0.05) {
            hurtEntities(level, shape);
        }
        if (omega > 0.02) {
            // Plants along the current path are cleared above 0.02 rad/tick.
            crushPlants(level, shape);
        }
        if (Bribelor.CONFIG.splashEffects) {
            splashIntoWater(level, shape);
        }

        BlockPos hitPos = null;
        // Reaching MAX_ANGLE counts as a hit with no hit position, which skips the domino attempt.
        boolean hit = theta >= TreePhysics.MAX_ANGLE;
        // Terrain is tested only while moving downward, so a bounce rising with negative omega
        // never collides.
        if (!hit && omega > 0) {
            hitPos = TreePhysics.collides(level, shape, frame(), theta, getBrokenCount());
            hit = hitPos != null;
        }
        if (!hit) return;

        // uderzenie w inne drzewo moze je przewrocic (domino)
        if (hitPos != null && tryDomino(level, shape, hitPos)) {
            theta = previous;
            omega *= 0.65;
            return;
        }

        // prawdziwe wyladowanie
        theta = previous;
        double impactSpeed = omega;
        impactEffects(level, shape, impactSpeed);
        hardestImpact = Math.max(hardestImpact, impactSpeed);
        // Bounce limit is maxBounces in advanced mode and 1 otherwise; slow impacts at or below
        // 0.06, a zero bounce strength or an angle at MAX_ANGLE end the fall.
        if (bounces < (Bribelor.CONFIG.adv() ? Bribelor.CONFIG.maxBounces : 1)
                && impactSpeed > 0.06 && Bribelor.CONFIG.bounceStrength > 0
                && theta < TreePhysics.MAX_ANGLE - 0.01) {
            // Reverses and scales the speed; impact 0.1 with strength 0.3 gives omega −0.03, so
            // the tree lifts before gravity pulls it down again.
            omega = -impactSpeed * Bribelor.CONFIG.bounceStrength;
            bounces++;
        } else {
            omega = 0;
            setPhase(Phase.LANDED);
        }
    }

    /** Gracz, ktorego scinka uruchomila to drzewo (do osiagniec). */
    private ServerPlayer chopperPlayer(ServerLevel level) {
        // Returns null when there is no chopper or that player is not online.
        return chopper == null ? null : level.getServer().getPlayerList().getPlayer(chopper);
    }

    /** Reakcja domina po uderzeniu w pien innego drzewa.
     *  @return true gdy trafione drzewo zostalo powalone - uderzajace drzewo cofa krok. */
    private boolean tryDomino(ServerLevel level, TreeShape shape, BlockPos hitPos) {
        // Returns true only when another tree was actually felled; otherwise leaves near the hit
        // are knocked off and false is returned.
        BribelorConfig cfg = Bribelor.CONFIG;
        if (cfg.dominoMode == BribelorConfig.DominoMode.OFF) return false;
        BlockState hitState = level.getBlockState(hitPos);
        // Only log blocks tagged as tree logs can start a domino.
        if (!hitState.is(Bribelor.TREE_LOGS)) return false;

        // Full domino needs chain depth left and a hit faster than 0.03 rad/tick.
        if (cfg.dominoMode == BribelorConfig.DominoMode.FULL
                && dominoDepth < cfg.maxDominoChain && omega > 0.03) {
            // schodzimy po pniu do podstawy trafionego drzewa
            BlockPos base = hitPos;
            // Walks down at most 64 logs to find the bottom of the struck trunk.
            for (int i = 0; i < 64 && level.getBlockState(base.below()).is(Bribelor.TREE_LOGS); i++) {
                base = base.below();
            }
            BlockState baseState = level.getBlockState(base);
            if (TreeScanner.isTreeBase(level, base, baseState)) {
                TreeScanner.Result other = TreeScanner.scan(level, base, cfg);
                // Only trees of at least 2 logs and at most 90% of this tree's log count plus 1
                // fall; a 20-log tree can fell trees of up to 19 logs.
                if (other != null && other.shape().logCount() >= 2
                        && other.shape().logCount() <= shape.logCount() * 0.9 + 1) {
                    ServerPlayer p = chopperPlayer(level);
                    // With protection respected, an offline or unknown chopper blocks the domino
                    // because the permission check needs a player.
                    boolean allowed = !cfg.respectProtection
                            || (p != null && TreeFeller.mayBreakWholeTree(level, p, base, null, other.shape()));
                    if (allowed) {
                        // lekki losowy odchyl kierunku upadku
                        double spread = (level.getRandom().nextDouble() - 0.5) * 0.6;
                        double dx = getDirX() * Math.cos(spread) - getDirZ() * Math.sin(spread);
                        double dz = getDirX() * Math.sin(spread) + getDirZ() * Math.cos(spread);
                        // The tool is copied so the new tree cannot alter this tree's stack.
                        TreeFeller.fell(level, base, other, dx, dz, tool.copy(), creative,
                                p, dominoDepth + 1);
                        if (p != null) {
                            BribelorProgress.award(p, "domino");
                        }
                        return true;
                    }
                }
            }
        }
        // w przeciwnym razie tylko stracamy liscie wokol trafienia
        knockLeaves(level, hitPos, 2);
        return false;
    }

    /** Niszczy naturalne liscie wokol punktu (co najwyzej ok. 30). */
    private void knockLeaves(ServerLevel level, BlockPos center, int radius) {
        // The limit is checked before each position, so at most 31 leaf blocks go from the 5×5×5
        // cube at radius 2.
        int count = 0;
        for (BlockPos p : BlockPos.betweenClosed(
                center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius))) {
            if (count > 30) break;
            BlockState s = level.getBlockState(p);
            if (isNaturalLeaves(s)) {
                // Drops follow the creative flag; the recursion limit is passed to destroyBlock
                // unchanged.
                level.destroyBlock(p.immutable(), !creative, this, BLOCK_DESTROY_RECURSION);
                count++;
            }
        }
    }

    private static boolean isNaturalLeaves(BlockState s) {
        // Leaves must carry the tree-leaves tag and must not have PERSISTENT set to true, so
        // marked leaves survive.
        if (!s.is(Bribelor.TREE_LEAVES)) return false;
        return !s.hasProperty(BlockStateProperties.PERSISTENT)
                || !s.getValue(BlockStateProperties.PERSISTENT);
    }

    /** Niszczy rosliny (a przy dominie takze liscie) na drodze padajacego drzewa. */
    private void crushPlants(ServerLevel level, TreeShape shape) {
        BribelorConfig cfg = Bribelor.CONFIG;
        // Leaves are only knocked when domino mode is on and the fall is fast.
        boolean leaves = cfg.dominoMode != BribelorConfig.DominoMode.OFF && omega > 0.03;
        if (!cfg.crushPlants && !leaves) return;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        List<TreeShape.Entry> entries = shape.entries();
        int knocked = 0;
        // Starts at the broken count so shattered entries no longer clear anything.
        for (int i = getBrokenCount(); i < entries.size(); i++) {
            TreeShape.Entry e = entries.get(i);
            Vec3 w = entryCenter(e, theta);
            mut.set(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z));
            BlockState s = level.getBlockState(mut);
            // Crushable plants go first; leaves are only considered when the cell held no plant.
            if (cfg.crushPlants && isCrushable(level, mut, s)) {
                level.destroyBlock(mut.immutable(), !creative, this, BLOCK_DESTROY_RECURSION);
            } else if (leaves && e.log() && knocked < 40 && isNaturalLeaves(s)) {
                level.destroyBlock(mut.immutable(), !creative, this, BLOCK_DESTROY_RECURSION);
                knocked++;
            }
        }
    }

    private static boolean isCrushable(ServerLevel level, BlockPos pos, BlockState s) {
        // Fluid-filled cells, tree blocks and anything with a collision shape are never crushed.
        if (s.isAir() || !s.getFluidState().isEmpty()) return false;
        if (s.is(Bribelor.TREE_LOGS) || s.is(Bribelor.TREE_LEAVES)) return false;
        if (!s.getCollisionShape(level, pos).isEmpty()) return false;
        return s.is(BlockTags.REPLACEABLE_BY_TREES)
                || s.is(BlockTags.FLOWERS)
                || s.getBlock() instanceof SaplingBlock
                || s.is(BlockTags.REPLACEABLE);
    }

    /** Plusk, gdy wpisy wchodza do wody; tylko przy wejsciu. */
    private void splashIntoWater(ServerLevel level, TreeShape shape) {
        List<TreeShape.Entry> entries = shape.entries();
        // Rebuilt when missing or when the entry count changed, as updateShapeCache nulls it on
        // shape changes.
        if (inWater == null || inWater.length != entries.size()) {
            inWater = new boolean[entries.size()];
        }
        // Counts down once per call; a splash sound waits until it reaches 0.
        if (splashCooldown > 0) splashCooldown--;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        int newlyWet = 0;
        double sx = 0, sy = 0, sz = 0;
        for (int i = getBrokenCount(); i < entries.size(); i++) {
            Vec3 w = entryCenter(entries.get(i), theta);
            mut.set(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z));
            boolean wet = level.getFluidState(mut).is(FluidTags.WATER);
            // Particles and counting only fire when an entry enters water, not while it stays
            // submerged.
            if (wet && !inWater[i]) {
                int top = mut.getY();
                // Climbs at most 6 blocks of water above the entry so particles appear near the
                // surface.
                for (int k = 0; k < 6 && level.getFluidState(mut.setY(top + 1))
                        .is(FluidTags.WATER); k++, top++) {
                }
                newlyWet++;
                sx += w.x; sy += top + 1; sz += w.z;
                // Particles are limited to the first 12 new entries per tick, though all of them
                // count toward the sound.
                if (newlyWet <= 12) {
                    level.sendParticles(ParticleTypes.SPLASH,
                            w.x, top + 1.0, w.z, 12, 0.5, 0.1, 0.5, 0.2);
                    level.sendParticles(ParticleTypes.BUBBLE,
                            w.x, w.y, w.z, 6, 0.4, 0.4, 0.4, 0.05);
                }
            }
            inWater[i] = wet;
        }
        // One sound per tick at the average entry position, then 4 ticks of silence.
        if (newlyWet > 0 && splashCooldown == 0) {
            splashCooldown = 4;
            // Five newly wet entries give 0.6 + 0.75 = 1.35 and pick the high-speed splash because
            // the count exceeds 4.
            float volume = Math.min(2f, 0.6f + newlyWet * 0.15f);
            level.playSound(null, sx / newlyWet, sy / newlyWet, sz / newlyWet,
                    newlyWet > 4 ? SoundEvents.PLAYER_SPLASH_HIGH_SPEED : SoundEvents.GENERIC_SPLASH,
                    SoundSource.BLOCKS, volume, 0.7f + level.getRandom().nextFloat() * 0.2f);
        }
    }

    /** Dzwieki, czasteczki i dane dla klienta przy uderzeniu o ziemie. */
    private void impactEffects(ServerLevel level, TreeShape shape, double impactSpeed) {
        Vec3 tip = tipPosition(theta);
        // Fragile blocks break only in advanced mode with the option on and an impact above 0.03.
        if (Bribelor.CONFIG.adv() && Bribelor.CONFIG.crushFragile && impactSpeed > 0.03) {
            smashFragile(level, shape);
        }
        BlockState log = firstLogState(shape);
        BlockState leaves = firstLeavesState(shape);
        float size = sizeFactor(shape);
        RandomSource random = level.getRandom();

        // Volume grows with impact speed; 0.1 rad/tick gives 1.8, clamped to 0.6..2.5.
        float volume = (float) Mth.clamp(impactSpeed * 18.0, 0.6, 2.5);
        level.playSound(null, tip.x, tip.y, tip.z, log.getSoundType().getFallSound(),
                SoundSource.BLOCKS, volume, 0.55f);
        level.playSound(null, tip.x, tip.y, tip.z, log.getSoundType().getBreakSound(),
                SoundSource.BLOCKS, volume, 0.45f);
        if (leaves != null) {
            level.playSound(null, tip.x, tip.y, tip.z, leaves.getSoundType().getBreakSound(),
                    SoundSource.BLOCKS, volume, 0.7f);
        }
        if (Bribelor.CONFIG.fallSounds) {
            level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.GENERIC_BIG_FALL,
                    SoundSource.BLOCKS, volume * (0.8f + size), 0.65f - size * 0.2f);
            level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                    SoundSource.BLOCKS, 0.3f + size * 0.5f, 0.45f + random.nextFloat() * 0.05f);
            // Only trees whose size factor exceeds 0.45 get the extra low rumble.
            if (size > 0.45f) {
                // wielkie drzewo dudni
                level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.GENERIC_EXPLODE,
                        SoundSource.BLOCKS, 0.15f + size * 0.25f, 0.5f);
            }
        }

        // Odpryski z losowo wybranych wpisow niebedacych liscmi.
        List<TreeShape.Entry> entries = shape.entries();
        // Draws up to 40 random entries with repetition; leaf entries are skipped, so fewer bursts
        // may appear.
        int samples = Math.min(entries.size(), 40);
        for (int i = 0; i < samples; i++) {
            TreeShape.Entry e = entries.get(random.nextInt(entries.size()));
            if (e.leaf()) continue;
            Vec3 w = entryCenter(e, theta);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, e.state()),
                    w.x, w.y - 0.3, w.z, 4, 0.4, 0.2, 0.4, 0.12);
        }
        if (size > 0.3f) {
            level.sendParticles(ParticleTypes.DUST_PLUME,
                    tip.x, tip.y - 0.5, tip.z, (int) (6 + size * 14), 1.2, 0.2, 1.2, 0.02);
        }
        if (isSnowy()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.SNOW_BLOCK.defaultBlockState()),
                    tip.x, tip.y, tip.z, 30 + (int) (size * 50), 2.0, 0.6, 2.0, 0.15);
            level.sendParticles(ParticleTypes.SNOWFLAKE,
                    tip.x, tip.y + 0.5, tip.z, 40, 2.0, 1.0, 2.0, 0.05);
        }

        // Sila i licznik uderzen dla efektow klienta.
        entityData.set(DATA_IMPACT_POWER, (float) Mth.clamp(0.15 + size * 0.75 + impactSpeed * 2.0, 0, 1.3));
        // Bumping the counter is what signals a new impact to clients.
        entityData.set(DATA_IMPACTS, getImpacts() + 1);
    }

    /** Tryb zaawansowany: niszczy kruche bloki (i szklo) pod klodami przy uderzeniu. */
    private void smashFragile(ServerLevel level, TreeShape shape) {
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        List<TreeShape.Entry> entries = shape.entries();
        int smashed = 0;
        // Scans unbroken log entries and stops after 30 destroyed blocks.
        for (int i = getBrokenCount(); i < entries.size() && smashed < 30; i++) {
            TreeShape.Entry e = entries.get(i);
            if (!e.log()) continue;
            Vec3 w = entryCenter(e, theta);
            // Checks the cell holding the log centre and the one below it.
            for (int dy = 0; dy >= -1 && smashed < 30; dy--) {
                mut.set(Mth.floor(w.x), Mth.floor(w.y) + dy, Mth.floor(w.z));
                BlockState s = level.getBlockState(mut);
                if (s.isAir() || !s.getFluidState().isEmpty()
                        || s.is(Bribelor.TREE_LOGS) || s.is(Bribelor.TREE_LEAVES)
                        || s.is(Bribelor.TRUNK_COLLIDER) || s.is(Bribelor.STUMP)) continue;
                float hardness = s.getDestroySpeed(level, mut);
                boolean glass = s.getSoundType() == SoundType.GLASS;
                // Unbreakable blocks (negative hardness), blocks harder than 0.35 unless they
                // sound like glass, and blocks with block entities are kept.
                if (hardness < 0 || (hardness > 0.35f && !glass) || level.getBlockEntity(mut) != null) continue;
                level.destroyBlock(mut.immutable(), !creative, this, BLOCK_DESTROY_RECURSION);
                smashed++;
            }
        }
    }

    /** 0..1 - jak "potezne" jest to drzewo; skaluje dzwieki i efekty uderzenia. */
    private static float sizeFactor(TreeShape shape) {
        // 24 logs and height 15 give 20/40 + 15/60 = 0.75; trees of 4 logs or fewer only count
        // their height, and the result is clamped to 0..1.
        return Mth.clamp((shape.logCount() - 4) / 40f + shape.height() / 60f, 0f, 1f);
    }

    /** Rani i odpycha istoty dotkniete klodami; kazda tylko raz. */
    private void hurtEntities(ServerLevel level, TreeShape shape) {
        List<TreeShape.Entry> entries = shape.entries();
        int broken = getBrokenCount();
        List<Vec3> logCenters = new ArrayList<>();
        AABB area = null;
        for (int i = broken; i < entries.size(); i++) {
            TreeShape.Entry e = entries.get(i);
            // Logs with y below 2 sit near the base and move little, so they are not used for
            // hits.
            if (!e.log() || e.y() < 2) continue;
            Vec3 w = entryCenter(e, theta);
            logCenters.add(w);
            AABB box = new AABB(w.x - 0.5, w.y - 0.5, w.z - 0.5, w.x + 0.5, w.y + 0.5, w.z + 0.5);
            // The union of all log cubes bounds the entity search to one query.
            area = area == null ? box : area.minmax(box);
        }
        if (area == null) return;
        // The search box is grown by 0.5, then each victim is tested precisely against log
        // centres.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area.inflate(0.5))) {
            if (hitEntities.contains(victim.getUUID())) continue;
            AABB vb = victim.getBoundingBox().inflate(0.3);
            boolean touched = false;
            for (Vec3 w : logCenters) {
                // A hit needs a log centre inside the victim's box grown by 0.3.
                if (vb.contains(w)) { touched = true; break; }
            }
            if (!touched) continue;
            // Recorded before damage so the victim is skipped on later ticks even if only
            // knockback applies.
            hitEntities.add(victim.getUUID());
            if (Bribelor.CONFIG.damageEntities) {
                // 2 + 70·omega, capped at maxDamage; omega 0.1 gives 9.
                float damage = (float) Math.min(Bribelor.CONFIG.maxDamage, 2.0 + omega * 70.0);
                DamageSource source = level.damageSources().fallingBlock(this);
                victim.hurtServer(level, source, damage);
            }
            // Odrzut tylko w trybie zaawansowanym, zalezny od predkosci upadku
            double push = Bribelor.CONFIG.adv()
                    ? Bribelor.CONFIG.knockback * Math.min(1.5, omega * 12.0) : 0;
            if (push > 0.01) {
                victim.push(getDirX() * push, 0.15 + push * 0.2, getDirZ() * push);
                // Marks the victim for a velocity sync so clients see the push.
                victim.needsSync = true;
            }
            // trafienie istoty innej niz gracz daje osiagniecie scinajacemu
            if (!(victim instanceof Player)) {
                ServerPlayer p = chopperPlayer(level);
                if (p != null) BribelorProgress.award(p, "timber");
            }
        }
    }

    // --- SHATTER: rozbijanie drzewa na loot ---

    private void startShatter() {
        // Repeat calls, such as the 600-tick safeguard while shattering, do nothing.
        if (phase == Phase.SHATTER) return;
        // Logs are only laid into the world when the tree tilted at least 55°.
        layLogs = Bribelor.CONFIG.afterFall == BribelorConfig.AfterFall.LOG
                && theta >= MIN_LYING_ANGLE;
        // The trunk is kept as a lying entity only when the tilt reached at least 25°.
        keepTrunk = Bribelor.CONFIG.afterFall == BribelorConfig.AfterFall.ENTITY
                && theta >= KEEP_TRUNK_ANGLE;
        // Z liscmi na lezacym pniu rozbijanie jest pomijane.
        if (keepTrunk && Bribelor.CONFIG.lyingLeaves) {
            setPhase(Phase.LYING);
            if (level() instanceof ServerLevel sl) {
                // impactBreak may discard the entity or split it into fragments, hence the checks
                // before placing colliders.
                impactBreak(sl); // pien moze peknac od uderzenia
                if (!isRemoved() && !detached) placeColliders(sl);
            }
            return;
        }
        if (keepTrunk) {
            // Najpierw wpisy niebedace klodami - rozbija sie tylko korona.
            List<TreeShape.Entry> reordered = new ArrayList<>();
            for (TreeShape.Entry e : getShape().entries()) if (!e.log()) reordered.add(e);
            for (TreeShape.Entry e : getShape().entries()) if (e.log()) reordered.add(e);
            entityData.set(DATA_SHAPE, new TreeShape(reordered));
            // Indices changed with the reorder, so the broken count restarts at 0.
            entityData.set(DATA_BROKEN, 0);
            updateShapeCache();
        }
        setPhase(Phase.SHATTER);
    }

    private void tickShatter(ServerLevel level, TreeShape shape) {
        List<TreeShape.Entry> entries = shape.entries();
        int broken = getBrokenCount();
        // Przy zostawianiu pnia rozbijamy tylko wpisy korony.
        int limit = entries.size();
        // When keeping the trunk, the limit is the number of non-log entries, which startShatter
        // placed first.
        if (keepTrunk) {
            limit = 0;
            for (TreeShape.Entry e : entries) if (!e.log()) limit++;
        }
        // Spreads the work over about SHATTER_TICKS ticks; 100 entries give 9 per tick, finishing
        // on the twelfth tick.
        int perTick = Math.max(1, Mth.ceil(limit / (float) SHATTER_TICKS));
        // With a limit of 0 nothing is broken and the trunk handling below runs at once.
        int end = Math.min(limit, broken + perTick);

        int logSounds = 0;
        int leafSounds = 0;
        RandomSource random = level.getRandom();
        List<DropGroup> drops = new ArrayList<>();

        for (int i = broken; i < end; i++) {
            TreeShape.Entry e = entries.get(i);
            Vec3 w = entryCenter(e, theta);
            BlockState state = e.state();
            SoundType sound = state.getSoundType();

            // A log that finds a spot is placed as a block and yields no loot or break particles.
            if (e.log() && layLogs && placeLyingLog(level, e, w)) {
                // kloda polozona w swiecie zamiast lootu
                if (logSounds < 2 && random.nextInt(3) == 0) {
                    logSounds++;
                    level.playSound(null, w.x, w.y, w.z, sound.getPlaceSound(),
                            SoundSource.BLOCKS, 0.8f, 0.8f);
                }
                continue;
            }

            if (!e.leaf()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        w.x, w.y, w.z, 10, 0.35, 0.35, 0.35, 0.18);
            }
            if (!e.leaf()) {
                if (logSounds < 2 && random.nextInt(3) == 0) {
                    logSounds++;
                    level.playSound(null, w.x, w.y, w.z, sound.getBreakSound(),
                            SoundSource.BLOCKS, 0.9f, 0.75f + random.nextFloat() * 0.3f);
                }
            } else if (leafSounds < 1 && random.nextInt(8) == 0) {
                leafSounds++;
                level.playSound(null, w.x, w.y, w.z, sound.getBreakSound(),
                        SoundSource.BLOCKS, 0.7f, 0.9f + random.nextFloat() * 0.2f);
            }
            // Creative felling produces no loot; drops are grouped and spawned once below.
            if (!creative) collectLoot(level, e, w, drops);
        }
        spawnDrops(level, drops, random);
        // Publishing the new count makes later loops and clients skip these entries.
        entityData.set(DATA_BROKEN, end);

        if (end >= limit) {
            // Saplings reserved during this and earlier ticks are planted once shattering
            // finishes.
            replant(level, shape);
            if (keepTrunk) {
                // Zostaje sam pien jako lezaca encja.
                List<TreeShape.Entry> trunk = new ArrayList<>();
                // Only log entries remain, and their indices restart from 0.
                for (TreeShape.Entry e : entries) if (e.log()) trunk.add(e);
                if (!trunk.isEmpty()) {
                    entityData.set(DATA_SHAPE, new TreeShape(trunk));
                    entityData.set(DATA_BROKEN, 0);
                    updateShapeCache();
                    setPhase(Phase.LYING);
                    impactBreak(level);
                    if (!isRemoved() && !detached) placeColliders(level);
                    return;
                }
            }
            // Reached when the trunk is not kept or no logs remain; the tree is fully consumed.
            discard();
        }
    }

    /** Kladzie klode w najblizszej wolnej komorce 3x3x3 wokol wpisu, ktora ma podparcie
     *  i nie zawiera istot. @return false gdy brak miejsca. */
    private boolean placeLyingLog(ServerLevel level, TreeShape.Entry e, Vec3 w) {
        // Candidates are the 27 cells around the cell holding the entry centre.
        BlockPos center = BlockPos.containing(w);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(
                center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
            // Cells already used by this tree are skipped so two logs never share a cell.
            if (placedLogs.contains(p.asLong())) continue;
            BlockState cur = level.getBlockState(p);
            if (!cur.isAir() && !cur.canBeReplaced()) continue;
            BlockPos below = p.below();
            // A cell needs a non-air block below or a log placed earlier by this tree, so logs can
            // stack.
            if (level.getBlockState(below).isAir() && !placedLogs.contains(below.asLong())) {
                continue;
            }
            // nie kladziemy klody na istotach
            if (!level.getEntitiesOfClass(LivingEntity.class, new AABB(p)).isEmpty()) continue;
            // Nearest by squared distance; the centre cell gets a −0.01 bias to win ties.
            double d = Vec3.atCenterOf(p).distanceToSqr(w)
                    + (p.equals(center) ? -0.01 : 0);
            if (d < bestDist) {
                bestDist = d;
                best = p.immutable();
            }
        }
        if (best == null) return false;
        placedLogs.add(best.asLong());
        BlockState cur = level.getBlockState(best);
        // Replaceable non-fluid blocks are broken with drops first; fluid-bearing cells are simply
        // overwritten.
        if (!cur.isAir() && cur.getFluidState().isEmpty()) {
            level.destroyBlock(best, !creative, this, BLOCK_DESTROY_RECURSION);
        }
        level.setBlock(best, rotatedLog(e.state()), Block.UPDATE_ALL);
        return true;
    }

    /** Obraca os klody zgodnie z katem upadku. */
    private BlockState rotatedLog(BlockState state) {
        // Blocks without an axis property are placed unchanged.
        if (!state.hasProperty(BlockStateProperties.AXIS)) return state;
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        double vx = axis == Direction.Axis.X ? 1 : 0;
        double vy = axis == Direction.Axis.Y ? 1 : 0;
        double vz = axis == Direction.Axis.Z ? 1 : 0;
        // Rotates the log's axis vector by theta about the horizontal axis (dirZ, −dirX), which is
        // perpendicular to the fall direction.
        Vec3 r = TreeMath.rotate(vx, vy, vz, getDirZ(), -getDirX(), theta);
        double ax = Math.abs(r.x), ay = Math.abs(r.y), az = Math.abs(r.z);
        // The largest component picks the axis; ties favour X, then Z, then Y, so an upright log
        // tipped about 90° becomes horizontal.
        Direction.Axis result = ax >= ay && ax >= az ? Direction.Axis.X
                : az >= ay ? Direction.Axis.Z : Direction.Axis.Y;
        return state.setValue(BlockStateProperties.AXIS, result);
    }

    /** Sadzi odlozone sadzonki w miejscu podstawy pnia. */
    private void replant(ServerLevel level, TreeShape shape) {
        // Nothing happens without reserved saplings, so the leftover drop below is also skipped.
        if (reservedSaplings.isEmpty()) return;
        BlockPos origin = getOrigin();
        for (TreeShape.Entry e : shape.entries()) {
            if (reservedSaplings.isEmpty()) break;
            // Only base-row log entries (y = 0) are planting spots, taken in entry order.
            if (!e.log() || e.y() != 0) continue;
            BlockPos pos = origin.offset(e.x(), 0, e.z());
            ItemStack sapling = reservedSaplings.get(0);
            // A first stack that is not a block item leaves every spot unplanted, and it drops
            // below.
            if (!(sapling.getItem() instanceof BlockItem blockItem)) continue;
            BlockState state = blockItem.getBlock().defaultBlockState();
            BlockState current = level.getBlockState(pos);
            // A spot needs a free or replaceable block and a sapling that can survive there.
            if ((current.isAir() || current.canBeReplaced()) && state.canSurvive(level, pos)) {
                level.setBlock(pos, state, Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 1f, 1f);
                sapling.shrink(1);
                // Emptied stacks are removed so the next spot uses the next reserved stack.
                if (sapling.isEmpty()) reservedSaplings.remove(0);
            }
        }
        // reszta wypada u podstawy
        for (ItemStack leftover : reservedSaplings) {
            // Unplanted saplings are dropped at the tree's origin instead of being lost.
            Block.popResource(level, origin, leftover);
        }
        reservedSaplings.clear();
    }

    /**
     * Mutable accumulator: collectLoot grows the stack as nearby identical drops merge into it.
     */
    private static final class DropGroup {
        final ItemStack stack;
        final Vec3 pos;
        DropGroup(ItemStack stack, Vec3 pos) { this.stack = stack; this.pos = pos; }
    }

    /** Bloki tego samego typu blisko siebie lacza sie w jeden stack;
     *  przy odnawianiu czesc sadzonek jest odkladana do posadzenia. */
    private void collectLoot(ServerLevel level, TreeShape.Entry e, Vec3 w, List<DropGroup> groups) {
        BlockPos at = BlockPos.containing(w);
        // Saplings are only reserved in REPLANT stump mode.
        boolean replant = Bribelor.CONFIG.stumpMode == BribelorConfig.StumpMode.REPLANT;
        // Drops are computed with the felling tool but no breaking entity.
        for (ItemStack stack : Block.getDrops(e.state(), level, at, null, null, tool)) {
            if (stack.isEmpty()) continue;
            // One sapling is split off per drop until 4 are reserved; the remainder of that stack
            // continues as normal loot.
            if (replant && reservedSaplingCount() < 4
                    && stack.getItem() instanceof BlockItem bi
                    && bi.getBlock() instanceof SaplingBlock) {
                reservedSaplings.add(stack.split(1));
                if (stack.isEmpty()) continue;
            }
            boolean merged = false;
            for (DropGroup g : groups) {
                // Merging needs a group within 3 blocks (squared distance below 9), the same item
                // and components, and room under the max stack size.
                if (g.pos.distanceToSqr(w) < 9.0 && ItemStack.isSameItemSameComponents(g.stack, stack)
                        && g.stack.getCount() + stack.getCount() <= g.stack.getMaxStackSize()) {
                    g.stack.grow(stack.getCount());
                    merged = true;
                    break;
                }
            }
            // New groups hold a copy, so later growth never touches the stack returned by
            // getDrops.
            if (!merged) groups.add(new DropGroup(stack.copy(), w));
        }
    }

    private int reservedSaplingCount() {
        // Sums item counts rather than stacks, so the limit of 4 counts saplings.
        int n = 0;
        for (ItemStack s : reservedSaplings) n += s.getCount();
        return n;
    }

    private void spawnDrops(ServerLevel level, List<DropGroup> groups, RandomSource random) {
        double dirX = getDirX();
        double dirZ = getDirZ();
        for (DropGroup g : groups) {
            // Random spread of ±0.14 horizontally plus a small push along the fall direction.
            double vx = (random.nextDouble() - 0.5) * 0.28 + dirX * 0.04;
            // Upward launch between 0.18 and 0.40.
            double vy = 0.18 + random.nextDouble() * 0.22;
            double vz = (random.nextDouble() - 0.5) * 0.28 + dirZ * 0.04;
            ItemEntity item = new ItemEntity(level, g.pos.x, g.pos.y, g.pos.z, g.stack, vx, vy, vz);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /**
     * Every phase change on the server goes through here so phaseAge restarts and clients get the
     * new ordinal.
     */
    private void setPhase(Phase phase) {
        this.phase = phase;
        this.phaseAge = 0;
        entityData.set(DATA_PHASE, phase.ordinal());
    }

    /**
     * Despite the name, it scans from the end and returns the last log's state, falling back to
     * the last entry; a non-empty shape is required.
     */
    private static BlockState firstLogState(TreeShape shape) {
        // ostatnia kloda na liscie wpisow; bez klod - ostatni wpis
        List<TreeShape.Entry> entries = shape.entries();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).log()) return entries.get(i).state();
        }
        return entries.get(entries.size() - 1).state();
    }

    /**
     * Returns null when the shape has no leaf entries; callers check for that.
     */
    private static BlockState firstLeavesState(TreeShape shape) {
        for (TreeShape.Entry e : shape.entries()) {
            if (e.leaf()) return e.state();
        }
        return null;
    }

    // --- LYING: pien lezacego drzewa jako realna kolizja gracza ---

    public boolean isLying() { return getPhase() == Phase.LYING; }

    /** Czy blok kolizji na tej pozycji nalezy do tego lezacego pnia. */
    public boolean ownsCollider(BlockPos pos) {
        // Uses the server-side phase field and collider set, so it answers for the server.
        return phase == Phase.LYING && !isRemoved() && colliders.contains(pos.asLong());
    }

    /** Stawia kolizje od razu albo najpierw animuje dopadniecie pnia do ziemi. */
    private void placeColliders(ServerLevel level) {
        // With settling disabled, colliders go up at the current angle right away.
        if (!Bribelor.CONFIG.lyingSettle) {
            settleTarget = -1;
            refreshColliders(level);
            return;
        }
        settleTarget = settleAngle(level);
        // If the trunk can still drop more than 0.002 rad, tickLying animates it there and places
        // colliders afterwards.
        if (settleTarget > theta + 0.002) {
            return; // dopadanie zaplanowane - kolizje dojda po animacji (tickLying)
        }
        settleTarget = -1;
        refreshColliders(level);
    }

    /** Kat, przy ktorym pien oprze sie o teren. */
    private double settleAngle(ServerLevel level) {
        // Starts from the current angle and only ever increases it.
        double angle = theta;
        TreePhysics.Frame frame = frame();
        boolean reaches = false;
        for (TreeShape.Entry e : getShape().entries()) {
            if (!e.log()) continue;
            double lx = e.x() + 0.5 - frame.pivotX();
            double lz = e.z() + 0.5 - frame.pivotZ();
            double ly = e.y() + 0.5 - frame.pivotY();
            // A log more than √2.6 ≈ 1.6 blocks from the pivot can swing; logs closer than that
            // barely move.
            if (lx * lx + ly * ly + lz * lz >= 2.6) { reaches = true; break; }
        }
        if (!reaches) return angle; // wszystkie klody przy pivocie - bez dopadania
        // Steps of 0.004 rad; settling from 1.2 to contact at 1.3 takes 25 steps.
        double step = 0.004;
        while (angle + step < TreePhysics.MAX_ANGLE
                && !restsOnGround(level, angle + step)) {
            angle += step;
        }
        return angle;
    }

    /** Czy pien pod danym katem opiera sie o teren. */
    private boolean restsOnGround(ServerLevel level, double angle) {
        TreeShape shape = getShape();
        // Tests full terrain collision with broken count 0, so every entry counts.
        if (TreePhysics.collides(level, shape, frame(), angle, 0) != null) return true;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        TreePhysics.Frame frame = frame();
        for (TreeShape.Entry e : shape.entries()) {
            if (!e.log()) continue;
            double lx = e.x() + 0.5 - frame.pivotX();
            double lz = e.z() + 0.5 - frame.pivotZ();
            double ly = e.y() + 0.5 - frame.pivotY();
            // Logs right at the pivot are ignored so the stump area does not count as support.
            if (lx * lx + ly * ly + lz * lz < 2.6) continue; // pomijamy klody tuz przy pivocie
            Vec3 w = entryCenter(e, angle);
            // Probes the block 0.52 below the log centre, just under its bottom face.
            mut.set(Mth.floor(w.x), Mth.floor(w.y - 0.52), Mth.floor(w.z));
            BlockState s = level.getBlockState(mut);
            // Air, trunk colliders, leaves, replaceable blocks and blocks without collision do not
            // count as ground.
            if (!s.isAir() && !s.is(Bribelor.TRUNK_COLLIDER) && !s.is(Bribelor.TREE_LEAVES)
                    && !s.canBeReplaced() // krzak/kwiat pod padajacym pniem to nie podloze
                    && !s.getCollisionShape(level, mut).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Lezacy pien: rozbicie po czasie, ruch luznych fragmentow, dopadanie do ziemi
     *  i okresowe odswiezanie kolizji. */
    private void tickLying(ServerLevel level) {
        int despawn = Bribelor.CONFIG.lyingDespawnMinutes;
        // Minutes become ticks at 20 per second; 5 minutes is 6000 ticks.
        if (despawn > 0 && phaseAge > despawn * 60 * 20) {
            // Colliders are removed before shattering; with keepTrunk and layLogs cleared, every
            // entry becomes loot.
            removeAllColliders(level);
            keepTrunk = false;
            layLogs = false;
            entityData.set(DATA_BROKEN, 0);
            setPhase(Phase.SHATTER); // rozbicie calego pnia
            return;
        }
        // Detached fragments use their own movement instead of pivot settling.
        if (detached) {
            tickLoose(level);
            return;
        }
        if (settleTarget < 0) {
            // okresowo przeliczamy podparcie i kolizje
            if (phaseAge % 40 == 5) placeColliders(level);
            return;
        }
        // Accelerates by 0.004 rad per tick up to 0.06; covering 0.1 rad takes 7 ticks (0.084
        // after 6).
        settleOmega = Math.min(0.06, settleOmega + 0.004);
        theta = Math.min(settleTarget, theta + settleOmega);
        // Reaching the target ends settling with a thud and places the colliders.
        if (theta >= settleTarget - 0.0001) {
            settleTarget = -1;
            settleOmega = 0;
            BlockState log = firstLogState(getShape());
            Vec3 tip = tipPosition(theta);
            level.playSound(null, tip.x, tip.y, tip.z, log.getSoundType().getFallSound(),
                    SoundSource.BLOCKS, 0.8f, 0.6f);
            refreshColliders(level);
        }
    }

    /** Stawia bloki kolizji wzdluz lezacego pnia i usuwa nieaktualne. Dolna i gorna
     *  krawedz kolizji (w 1/16 bloku) sa pakowane w wartosc mapy: bottom << 8 | top. */
    private void refreshColliders(ServerLevel level) {
        Long2LongOpenHashMap wanted = new Long2LongOpenHashMap();
        // With lying collision off the loop is empty, so every existing collider is removed below.
        for (TreeShape.Entry e : Bribelor.CONFIG.lyingCollision ? getShape().entries() : List.<TreeShape.Entry>of()) {
            Vec3 c = entryCenter(e, theta);
            // Each entry is treated as a one-block span centred on its rotated centre, occupying
            // one column.
            double lo = c.y - 0.5, hi = c.y + 0.5;
            int cx = Mth.floor(c.x), cz = Mth.floor(c.z);
            for (int y = Mth.floor(lo); y <= Mth.floor(hi - 1e-6); y++) {
                // Bounds are in sixteenths of the cell; a centre at y 64.3 gives cell 63 as 13..16
                // and cell 64 as 0..13.
                int bottom = Mth.clamp((int) Math.round((lo - y) * 16), 0, 15);
                int top = Mth.clamp((int) Math.round((hi - y) * 16), 1, 16);
                // Slivers that round to no height are skipped.
                if (top <= bottom) continue;
                long key = BlockPos.asLong(cx, y, cz);
                if (wanted.containsKey(key)) {
                    // kilka wpisow w jednej komorce - laczymy zakresy
                    long old = wanted.get(key);
                    bottom = Math.min(bottom, (int) (old >> 8));
                    // Entries sharing a cell widen the range to cover both.
                    top = Math.max(top, (int) (old & 0xFF));
                }
                // Packs bottom into the upper byte and top into the lower; bottom 13, top 16 gives
                // 3344.
                wanted.put(key, ((long) bottom << 8) | top);
            }
        }
        // usuwamy kolizje, ktorych juz nie potrzeba
        for (long key : colliders.toLongArray()) {
            if (!wanted.containsKey(key)) removeCollider(level, BlockPos.of(key));
        }
        for (var entry : wanted.long2LongEntrySet()) {
            BlockPos cell = BlockPos.of(entry.getLongKey());
            int bottom = (int) (entry.getLongValue() >> 8);
            int top = (int) (entry.getLongValue() & 0xFF);
            BlockState current = level.getBlockState(cell);
            boolean own = current.is(Bribelor.TRUNK_COLLIDER) && colliders.contains(cell.asLong());
            // Cells taken by other blocks are skipped and not recorded, so the trunk has gaps
            // there.
            if (!current.isAir() && !own) continue; // nie nadpisujemy cudzych blokow
            BlockState collider = Bribelor.TRUNK_COLLIDER.defaultBlockState()
                    .setValue(TrunkColliderBlock.BOTTOM, bottom)
                    .setValue(TrunkColliderBlock.TOP, top);
            // Writes only when the state differs, avoiding needless block updates.
            if (current != collider) {
                level.setBlock(cell, collider, Block.UPDATE_ALL);
            }
            colliders.add(cell.asLong());
        }
    }

    private void removeCollider(ServerLevel level, BlockPos cell) {
        // Untracked cells are ignored, so blocks this tree never placed are left alone.
        if (!colliders.remove(cell.asLong())) return;
        // The world block is cleared only if it is still a trunk collider.
        if (level.getBlockState(cell).is(Bribelor.TRUNK_COLLIDER)) {
            level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private void removeAllColliders(ServerLevel level) {
        for (long key : colliders.toLongArray()) {
            removeCollider(level, BlockPos.of(key));
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // kolizje znikaja razem z encja (nie przy zwyklym wyladowaniu chunka)
        if (reason.shouldDestroy() && level() instanceof ServerLevel sl) {
            removeAllColliders(sl);
        }
        super.remove(reason);
    }

    /** Gracz rabie pojedynczy wpis lezacego pnia; bez klod reszta rozpada sie na loot,
     *  a rozdzielone czesci staja sie osobnymi fragmentami. */
    public void chopLying(ServerPlayer player, int index) {
        // Only lying trunks on the server can be chopped.
        if (phase != Phase.LYING || !(level() instanceof ServerLevel level)) return;
        TreeShape shape = getShape();
        List<TreeShape.Entry> entries = shape.entries();
        if (index < 0 || index >= entries.size()) return;
        TreeShape.Entry e = entries.get(index);
        Vec3 w = entryCenter(e, theta);
        // Reach is the player's block interaction range plus 2; a range of 4.5 allows up to 6.5
        // blocks, compared squared as 42.25.
        if (player.getEyePosition().distanceToSqr(w)
                > Math.pow(player.blockInteractionRange() + 2.0, 2)) {
            return;
        }
        if (player.isSpectator()) return;

        ItemStack tool = player.getMainHandItem();
        // The remaining entries keep their order without the chopped one.
        List<TreeShape.Entry> rest = new ArrayList<>(entries.size() - 1);
        for (int i = 0; i < entries.size(); i++) {
            if (i != index) rest.add(entries.get(i));
        }

        BlockState state = e.state();
        level.levelEvent(null, 2001, BlockPos.containing(w), Block.getId(state));
        // Creative players get no drops, tool wear, exhaustion or mined stat.
        if (!player.isCreative()) {
            BlockPos at = BlockPos.containing(w);
            // Drops use the player and held tool, unlike shatter loot.
            for (ItemStack stack : Block.getDrops(state, level, at, null, player, tool)) {
                if (stack.isEmpty()) continue;
                ItemEntity item = new ItemEntity(level, w.x, w.y + 0.2, w.z, stack,
                        (level.getRandom().nextDouble() - 0.5) * 0.12, 0.15,
                        (level.getRandom().nextDouble() - 0.5) * 0.12);
                item.setDefaultPickUpDelay();
                level.addFreshEntity(item);
            }
            // zuzycie narzedzia tylko za klody
            if (e.log() && tool.isDamageableItem()) {
                tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
            player.causeFoodExhaustion(0.005f);
            player.awardStat(Stats.BLOCK_MINED.get(state.getBlock()));
        }

        boolean anyLog = false;
        for (TreeShape.Entry r : rest) anyLog |= r.log();
        // Once the last log is gone the rest cannot stand alone and becomes loot, or just vanishes
        // in creative.
        if (!anyLog) {
            // bez klod reszta rozpada sie na loot
            if (!player.isCreative()) {
                List<DropGroup> drops = new ArrayList<>();
                for (TreeShape.Entry r : rest) {
                    Vec3 rw = entryCenter(r, theta);
                    collectLoot(level, r, rw, drops);
                    if (r.leaf() && level.getRandom().nextInt(4) == 0) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, r.state()),
                                rw.x, rw.y, rw.z, 4, 0.3, 0.3, 0.3, 0.1);
                    }
                }
                spawnDrops(level, drops, level.getRandom());
            }
            discard();
            return;
        }
        // May keep the anchored part here, hand other parts to new entities, and mark this one
        // detached.
        splitPieces(level, rest);
        if (detached) {
            // luzny fragment: czy nadal lezy na ziemi po odcieciu wpisu
            if (freeResting && !intersects(level, theta, offset.add(0, -0.06, 0))) {
                freeResting = false;
            }
            // Falling fragments lose their colliders; resting ones get them rebuilt for the new
            // shape.
            if (!freeResting) removeAllColliders(level);
            else refreshColliders(level);
        } else if (settleTarget < 0) {
            // An attached trunk not in the middle of settling recomputes support and colliders at
            // once.
            placeColliders(level);
        }
    }

    /** Luzny fragment: obraca sie do poziomu, opada pod wplywem grawitacji, moze plywac
     *  w wodzie; po wyladowaniu dostaje kolizje. */
    private void tickLoose(ServerLevel level) {
        // lezacy fragment, ktory trafil do wody, zaczyna plywac
        if (freeResting && Bribelor.CONFIG.adv() && Bribelor.CONFIG.floatingLogs
                && phaseAge % 20 == 3 && anyLogInWater(level)) {
            freeResting = false;
            removeAllColliders(level);
        }
        if (freeResting) {
            // Every 20 ticks, at phase tick 7, support is probed 0.06 below; without it the
            // fragment falls again.
            if (phaseAge % 20 == 7 && Bribelor.CONFIG.lyingSettle
                    && !intersects(level, theta, offset.add(0, -0.06, 0))) {
                freeResting = false; // brak podloza - fragment znow opada
                removeAllColliders(level);
            } else if (phaseAge % 40 == 5) {
                refreshColliders(level);
            }
            return;
        }
        // Without settling, a loose fragment freezes where it is and becomes solid.
        if (!Bribelor.CONFIG.lyingSettle) {
            // bez dopadania fragment zostaje tam, gdzie jest
            freeResting = true;
            refreshColliders(level);
            return;
        }
        // 1) obrot do poziomu
        double target = Math.PI / 2;
        boolean rotated = false;
        if (Math.abs(target - theta) > 0.001) {
            // Turns toward horizontal by at most 0.04 rad per tick; theta 1.0 becomes 1.04.
            double next = theta + Mth.clamp(target - theta, -0.04, 0.04);
            TreeShape.Entry low = lowestLog(theta);
            // przesuniecie zachowujace srodek fragmentu albo pozycje najnizszej klody
            for (Vec3 shift : new Vec3[]{rawCenter(theta).subtract(rawCenter(next)),
                    low == null ? null : frame().center(low, theta).subtract(frame().center(low, next))}) {
                if (shift != null) {
                    Vec3 nextOffset = offset.add(shift);
                    if (!intersects(level, next, nextOffset)) {
                        theta = next;
                        setOffset(nextOffset);
                        rotated = true;
                        break;
                    }
                }
            }
        }
        // 2) woda albo grawitacja
        if (Bribelor.CONFIG.adv() && Bribelor.CONFIG.floatingLogs && floatInWater(level)) {
            return; // plywa
        }
        // Adds 1.6 times gravity per tick (about 0.039 at multiplier 1), capped at 0.9.
        fallVelocity = Math.min(fallVelocity + GRAVITY * 1.6
                * (Bribelor.CONFIG.adv() ? Bribelor.CONFIG.gravityMultiplier : 1.0), 0.9);
        double left = fallVelocity;
        boolean landed = false;
        Vec3 off = offset;
        while (left > 0.0001) {
            // Moves down in steps of at most 0.1 so a fast fall cannot pass through thin blocks.
            double step = Math.min(0.1, left);
            Vec3 trial = off.add(0, -step, 0);
            if (!intersects(level, theta, trial)) {
                off = trial;
                left -= step;
            } else {
                // On contact, halving steps move down to about 0.003 from the surface.
                for (double s = step / 2; s > 0.003; s /= 2) {
                    Vec3 t2 = off.add(0, -s, 0);
                    if (!intersects(level, theta, t2)) off = t2;
                }
                landed = true;
                break;
            }
        }
        setOffset(off);
        // An offset below −96 blocks is treated as having left the world.
        if (off.y < -96) { discard(); return; } // spadl poza swiat
        if (landed) {
            if (fallVelocity > 0.15) {
                BlockState log = firstLogState(getShape());
                Vec3 c = rawCenter(theta).add(offset);
                level.playSound(null, c.x, c.y, c.z, log.getSoundType().getFallSound(),
                        SoundSource.BLOCKS, (float) Math.min(1.2, 0.4 + fallVelocity), 0.7f);
            }
            fallVelocity = 0;
            // A fragment still rotating this tick keeps moving; it only becomes resting on a
            // landing tick without rotation.
            if (!rotated) {
                freeResting = true;
                refreshColliders(level);
            }
        }
    }

    /** Unoszenie i dryf z pradem, gdy klody sa w wodzie. @return false gdy zadna nie jest. */
    private boolean floatInWater(ServerLevel level) {
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        int logs = 0, submerged = 0, deep = 0;
        Vec3 flow = Vec3.ZERO;
        for (TreeShape.Entry e : getShape().entries()) {
            if (!e.log()) continue;
            logs++;
            Vec3 c = entryCenter(e, theta);
            mut.set(Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z));
            FluidState fluid = level.getFluidState(mut);
            if (!fluid.is(FluidTags.WATER)) continue;
            submerged++;
            flow = flow.add(fluid.getFlow(level, mut));
            double surface = mut.getY() + fluid.getHeight(level, mut);
            // Water above the log's cell puts the surface at 1.9 above the cell, so the log counts
            // as deep.
            if (level.getFluidState(mut.above()).is(FluidTags.WATER)) {
                surface = mut.getY() + 1.0 + 0.9; // woda takze powyzej
            }
            // Deep means the surface is more than 0.05 above the log centre.
            if (surface > c.y + 0.05) deep++;
        }
        // Returning false leaves tickLoose to apply gravity.
        if (logs == 0) return false;
        if (submerged == 0) return false;
        if (freeResting) {
            // plywajacy fragment nie ma kolizji
            freeResting = false;
            removeAllColliders(level);
        }

        // Offset y moves by −fallVelocity, so −0.06 rises when most logs are deep, 0.02 sinks
        // slightly when none are, and 0 holds.
        double target = deep * 2 > submerged ? -0.06 : deep == 0 ? 0.02 : 0.0;
        // Moves a quarter of the way to the target each tick for smooth buoyancy.
        fallVelocity = Mth.lerp(0.25, fallVelocity, target);
        // A small bob whose phase uses tickCount plus the entity id, so fragments do not bob in
        // step.
        double bob = Math.sin((tickCount + getId()) * 0.15) * 0.004;
        Vec3 drift = submerged > 0
                ? flow.scale(0.045 * Bribelor.CONFIG.waterDrift / submerged) : Vec3.ZERO;
        Vec3 next = offset.add(drift.x, -fallVelocity + bob, drift.z);
        // Falls back to a vertical-only move when drifting is blocked, and stops if both would
        // intersect.
        if (!intersects(level, theta, next)) {
            setOffset(next);
        } else if (!intersects(level, theta, offset.add(0, -fallVelocity, 0))) {
            setOffset(offset.add(0, -fallVelocity, 0));
        } else {
            fallVelocity = 0;
        }

        // obrot do poziomu
        if (Math.abs(Math.PI / 2 - theta) > 0.001) {
            // Levels out at up to 0.03 rad per tick, keeping the average centre fixed.
            double nextTheta = theta + Mth.clamp(Math.PI / 2 - theta, -0.03, 0.03);
            Vec3 shift = rawCenter(theta).subtract(rawCenter(nextTheta));
            if (!intersects(level, nextTheta, offset.add(shift))) {
                theta = nextTheta;
                setOffset(offset.add(shift));
            }
        }
        // True whenever any log is in water, even if nothing could move.
        return true;
    }

    /** Tryb zaawansowany: mocne uderzenie moze wylamac jedna lub dwie klody z pnia. */
    private void impactBreak(ServerLevel level) {
        if (!Bribelor.CONFIG.adv()) return;
        // 0.5 configured breaking with a hardest impact of 0.09 gives 0.5 × 0.75 = 0.375.
        double chance = Bribelor.CONFIG.impactBreaking * Mth.clamp(hardestImpact / 0.12, 0.0, 1.5);
        if (chance <= 0) return;
        List<TreeShape.Entry> entries = new ArrayList<>(getShape().entries());
        // Shapes of fewer than 6 entries, leaves included, never break.
        if (entries.size() < 6) return;
        RandomSource random = level.getRandom();
        double height = getShape().height();
        int pivot = getPivotY();
        // Shapes of 20+ entries get a second attempt with probability chance/2.
        int breaks = entries.size() >= 20 && random.nextDouble() < chance * .5 ? 2 : 1;
        boolean any = false;
        for (int b = 0; b < breaks; b++) {
            // Each attempt succeeds independently with the full chance.
            if (random.nextDouble() >= chance) continue;
            // kandydaci: klody z dala od pivota i od czubka
            List<TreeShape.Entry> candidates = new ArrayList<>();
            for (TreeShape.Entry e : entries) {
                if (!e.log()) continue;
                double d = Math.sqrt(e.x() * e.x() + (double) (e.y() - pivot) * (e.y() - pivot)
                        + e.z() * e.z());
                // Candidates are logs at least 3 and at most height − 2 from the pivot point above
                // the origin, away from both the pivot and the top.
                if (d >= 3 && d <= height - 2) candidates.add(e);
            }
            if (candidates.isEmpty()) break;
            TreeShape.Entry cut = candidates.get(random.nextInt(candidates.size()));
            entries.remove(cut);
            Vec3 w = entryCenter(cut, theta);
            level.levelEvent(null, 2001,
                    BlockPos.containing(w), Block.getId(cut.state()));
            if (!creative) {
                for (ItemStack stack : Block.getDrops(cut.state(), level,
                        BlockPos.containing(w), null, null, tool)) {
                    // Drops of the broken log appear at its current world cell unless creative.
                    if (!stack.isEmpty()) Block.popResource(level, BlockPos.containing(w), stack);
                }
            }
            any = true;
        }
        if (!any) return;
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                SoundSource.BLOCKS, 0.6f, 0.5f);
        // If no entries are left, the entity is removed.
        if (entries.isEmpty()) {
            discard();
            return;
        }
        // rozdzielone czesci staja sie osobnymi fragmentami
        splitPieces(level, entries);
    }

    private boolean anyLogInWater(ServerLevel level) {
        for (TreeShape.Entry e : getShape().entries()) {
            if (e.log() && level.getFluidState(BlockPos.containing(entryCenter(e, theta)))
                    .is(FluidTags.WATER)) return true;
        }
        return false;
    }

    /**
     * Compares unshifted centres, which is enough because the offset is the same for every entry.
     */
    private TreeShape.Entry lowestLog(double angle) {
        TreeShape.Entry best = null;
        double y = Double.MAX_VALUE;
        for (TreeShape.Entry e : getShape().entries()) {
            if (!e.log()) continue;
            double cy = frame().center(e, angle).y;
            if (cy < y) { y = cy; best = e; }
        }
        return best;
    }

    /**
     * Mean unshifted centre of all entries, or zero when the shape is empty; differences between
     * two angles give the shift that keeps it still.
     */
    private Vec3 rawCenter(double angle) {
        double x = 0, y = 0, z = 0;
        int n = 0;
        for (TreeShape.Entry e : getShape().entries()) {
            Vec3 c = frame().center(e, angle);
            x += c.x; y += c.y; z += c.z;
            n++;
        }
        return n == 0 ? Vec3.ZERO : new Vec3(x / n, y / n, z / n);
    }

    /** Czy ktoras kloda przy danym kacie i przesunieciu wchodzi w teren;
     *  sprawdzany jest spod i srodek kazdej klody. */
    private boolean intersects(ServerLevel level, double angle, Vec3 off) {
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        for (TreeShape.Entry e : getShape().entries()) {
            if (!e.log()) continue;
            Vec3 c = frame().center(e, angle).add(off);
            double bottom = c.y - 0.45;
            mut.set(Mth.floor(c.x), Mth.floor(bottom), Mth.floor(c.z));
            if (solidBelow(level, mut, bottom)) return true;
            mut.set(Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z));
            if (solidBelow(level, mut, c.y)) return true;
        }
        return false;
    }

    /** Czy blok koliduje na wysokosci y; powietrze, bloki zastepowalne i wlasne kolizje pomijamy. */
    private boolean solidBelow(ServerLevel level, BlockPos.MutableBlockPos pos, double y) {
        BlockState s = level.getBlockState(pos);
        // Air and replaceable blocks never block a fragment.
        if (s.isAir() || s.canBeReplaced()) return false;
        // The fragment's own colliders are ignored so it does not collide with itself.
        if (s.is(Bribelor.TRUNK_COLLIDER) && colliders.contains(pos.asLong())) return false;
        VoxelShape shape = s.getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        // Colliding range runs from the shape's bottom minus 0.5 up to just under its top; for a
        // full block at 63 that is 62.5..63.999, so resting exactly on top is allowed.
        return y < pos.getY() + shape.max(Direction.Axis.Y) - 0.001
                && y > pos.getY() + shape.min(Direction.Axis.Y) - 0.5;
    }

    /** Dzieli pozostale wpisy na spojne czesci. Zostaje czesc oparta przy podstawie
     *  (albo ta z najwieksza liczba klod), reszta staje sie osobnymi fragmentami,
     *  a czesci bez klod wypadaja jako loot. */
    private void splitPieces(ServerLevel level, List<TreeShape.Entry> rest) {
        // Splits the entries by 26-neighbour adjacency.
        List<List<TreeShape.Entry>> pieces = components(rest);
        // A single connected piece that is detached or anchored just replaces the shape.
        if (pieces.size() <= 1 && (detached || anchored(rest))) {
            entityData.set(DATA_SHAPE, new TreeShape(rest));
            updateShapeCache();
            return;
        }
        List<TreeShape.Entry> keep = null;
        // Only an attached trunk can keep the anchored piece; a detached fragment always keeps the
        // piece with the most logs.
        if (!detached) {
            for (List<TreeShape.Entry> p : pieces) {
                if (anchored(p)) {
                    keep = p;
                    break;
                }
            }
        }
        boolean nowLoose = keep == null;
        if (keep == null) {
            keep = pieces.get(0);
            for (List<TreeShape.Entry> p : pieces) {
                // Strictly greater keeps the earliest piece when log counts tie.
                if (logCount(p) > logCount(keep)) keep = p;
            }
        }
        for (List<TreeShape.Entry> p : pieces) {
            if (p == keep) continue;
            // Parts with no logs become loot; outside creative their saplings can still be
            // reserved by collectLoot.
            if (logCount(p) == 0) {
                List<DropGroup> drops = new ArrayList<>();
                for (TreeShape.Entry r : p) {
                    if (!creative) collectLoot(level, r, entryCenter(r, theta), drops);
                }
                if (!creative) spawnDrops(level, drops, level.getRandom());
                continue;
            }
            spawnPiece(level, p);
        }
        entityData.set(DATA_SHAPE, new TreeShape(keep));
        updateShapeCache();
        // Losing the anchor turns this entity into a loose fragment that drops its colliders and
        // falls in tickLoose.
        if (nowLoose && !detached) {
            detached = true;
            freeResting = false;
            removeAllColliders(level);
        }
    }

    private static int logCount(List<TreeShape.Entry> p) {
        int n = 0;
        for (TreeShape.Entry e : p) if (e.log()) n++;
        return n;
    }

    /** Czy czesc ma klode tuz przy podstawie pnia. */
    private boolean anchored(List<TreeShape.Entry> p) {
        int py = getPivotY();
        for (TreeShape.Entry e : p) {
            // Anchored means a log no higher than pivotY + 1 within one block of the origin
            // column.
            if (e.log() && e.y() <= py + 1 && Math.abs(e.x()) <= 1 && Math.abs(e.z()) <= 1) return true;
        }
        return false;
    }

    private static List<List<TreeShape.Entry>> components(List<TreeShape.Entry> entries) {
        // Maps packed entry positions to indices; −1 marks an empty cell, and a repeated position
        // keeps the last index.
        Long2IntOpenHashMap index = new Long2IntOpenHashMap();
        index.defaultReturnValue(-1);
        for (int i = 0; i < entries.size(); i++) {
            TreeShape.Entry e = entries.get(i);
            index.put(BlockPos.asLong(e.x(), e.y(), e.z()), i);
        }
        int[] comp = new int[entries.size()];
        Arrays.fill(comp, -1);
        List<List<TreeShape.Entry>> out = new ArrayList<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Breadth-first flood fill; each unvisited entry starts a new piece in entry order.
        for (int start = 0; start < entries.size(); start++) {
            if (comp[start] >= 0) continue;
            List<TreeShape.Entry> piece = new ArrayList<>();
            int id = out.size();
            comp[start] = id;
            queue.add(start);
            while (!queue.isEmpty()) {
                int i = queue.poll();
                TreeShape.Entry e = entries.get(i);
                piece.add(e);
                // All 26 neighbours count, so diagonal contact connects entries.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            int j = index.get(BlockPos.asLong(e.x() + dx, e.y() + dy, e.z() + dz));
                            if (j >= 0 && comp[j] < 0) {
                                comp[j] = id;
                                queue.add(j);
                            }
                        }
                    }
                }
            }
            out.add(piece);
        }
        return out;
    }

    /** Tworzy luzny lezacy fragment z podanych wpisow, w tej samej pozycji i pod tym samym katem. */
    private void spawnPiece(ServerLevel level, List<TreeShape.Entry> entries) {
        FallingTreeEntity piece = new FallingTreeEntity(Bribelor.FALLING_TREE, level);
        // Copies position and frame data so the piece appears exactly where its entries were.
        piece.setPos(getX(), getY(), getZ());
        piece.entityData.set(DATA_ORIGIN, getOrigin());
        piece.entityData.set(DATA_DIR_X, getDirX());
        piece.entityData.set(DATA_DIR_Z, getDirZ());
        piece.entityData.set(DATA_PIVOT, getPivot());
        piece.entityData.set(DATA_PIVOT_Y, getPivotY());
        // Snow is cleared so a split piece does not repeat the snow burst.
        piece.entityData.set(DATA_SNOWY, false);
        piece.entityData.set(DATA_SHAPE, new TreeShape(entries));
        piece.theta = theta;
        // Syncing the angle up front lets the client's first frame match.
        piece.entityData.set(DATA_ANGLE, (float) theta);
        piece.setOffset(offset);
        piece.tool = tool.copy();
        piece.creative = creative;
        piece.chopper = chopper;
        // Starts directly in LYING as a detached, non-resting fragment, so its first tick rotates
        // or falls in tickLoose.
        piece.keepTrunk = true;
        piece.detached = true;
        piece.whooshPlayed = true;
        piece.setPhase(Phase.LYING);
        piece.updateShapeCache();
        level.addFreshEntity(piece);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is ignored, so weapons cannot destroy the tree entity.
        return false; // drzewa nie mozna zranic
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        TreeShape shape = getShape();
        // Empty trees write nothing; they are discarded on their first tick after load.
        if (shape.isEmpty()) return; // pusty ksztalt nie jest zapisywany
        shape.save(output.child("Shape"));
        output.store("Origin", BlockPos.CODEC, getOrigin());
        output.putFloat("DirX", getDirX());
        output.putFloat("DirZ", getDirZ());
        output.putFloat("Pivot", getPivot());
        output.putInt("PivotY", getPivotY());
        output.putInt("Broken", getBrokenCount());
        // The phase is stored by name so a change to the enum order does not corrupt saves.
        output.putString("Phase", phase.name());
        output.putInt("Age", age);
        output.putInt("PhaseAge", phaseAge);
        output.putDouble("Theta", theta);
        output.putDouble("Omega", omega);
        output.putInt("Bounces", bounces);
        output.putBoolean("Creative", creative);
        output.putBoolean("Snowy", isSnowy());
        output.putBoolean("LayLogs", layLogs);
        output.putBoolean("KeepTrunk", keepTrunk);
        output.putBoolean("Detached", detached);
        output.putBoolean("FreeResting", freeResting);
        output.putDouble("Drop", dropLeft);
        output.putDouble("OffX", offset.x);
        output.putDouble("OffY", offset.y);
        output.putDouble("OffZ", offset.z);
        // Collider cells are saved so a reloaded trunk can recognise and clear its own blocks.
        if (!colliders.isEmpty()) {
            output.store("Colliders", Codec.LONG.listOf(), Arrays.stream(colliders.toLongArray()).boxed().toList());
        }
        output.putInt("Domino", dominoDepth);
        if (chopper != null) {
            output.store("Chopper", UUIDUtil.CODEC, chopper);
        }
        // Fields not written here, such as hitEntities, placedLogs, reservedSaplings, settleTarget
        // and fallVelocity, start from defaults after loading.
        output.store("Tool", ItemStack.OPTIONAL_CODEC, tool);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        TreeShape shape = input.child("Shape").map(TreeShape::load).orElse(TreeShape.EMPTY);
        // Returning here leaves the empty default shape, so tickServer discards the entity.
        if (shape.isEmpty()) return; // pusty ksztalt - encja zniknie w pierwszym ticku
        entityData.set(DATA_SHAPE, shape);
        entityData.set(DATA_ORIGIN, input.read("Origin", BlockPos.CODEC).orElse(blockPosition()));
        entityData.set(DATA_DIR_X, input.getFloatOr("DirX", 1f));
        entityData.set(DATA_DIR_Z, input.getFloatOr("DirZ", 0f));
        entityData.set(DATA_PIVOT, input.getFloatOr("Pivot", 0.5f));
        entityData.set(DATA_PIVOT_Y, input.getIntOr("PivotY", 0));
        // Clamped to the shape size so an inconsistent save cannot skip past the last entry.
        entityData.set(DATA_BROKEN, Mth.clamp(input.getIntOr("Broken", 0), 0, shape.size()));
        entityData.set(DATA_SNOWY, input.getBooleanOr("Snowy", false));
        Phase loaded;
        try {
            loaded = Phase.valueOf(input.getStringOr("Phase", Phase.FALL.name()));
        } catch (IllegalArgumentException e) {
            // An unknown phase name resumes as FALL.
            loaded = Phase.FALL;
        }
        this.phase = loaded;
        entityData.set(DATA_PHASE, loaded.ordinal());
        age = input.getIntOr("Age", 0);
        phaseAge = input.getIntOr("PhaseAge", 0);
        theta = input.getDoubleOr("Theta", 0);
        omega = input.getDoubleOr("Omega", 0);
        bounces = input.getIntOr("Bounces", 0);
        creative = input.getBooleanOr("Creative", false);
        layLogs = input.getBooleanOr("LayLogs", false);
        keepTrunk = input.getBooleanOr("KeepTrunk", false);
        detached = input.getBooleanOr("Detached", false);
        freeResting = input.getBooleanOr("FreeResting", false);
        // Goes through setOffset so clients get the loaded offset too.
        setOffset(new Vec3(input.getDoubleOr("OffX", 0),
                input.getDoubleOr("OffY", 0), input.getDoubleOr("OffZ", 0)));
        dropLeft = input.getDoubleOr("Drop", 0);
        // Replaces any current set with the saved cells.
        colliders.clear();
        input.read("Colliders", Codec.LONG.listOf())
                .ifPresent(list -> list.forEach(key -> colliders.add(key)));
        dominoDepth = input.getIntOr("Domino", 0);
        chopper = input.read("Chopper", UUIDUtil.CODEC).orElse(null);
        tool = input.read("Tool", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        whooshPlayed = true; // bez ponownego swistu po wczytaniu
        // Publishes the loaded angle at once so clients do not start upright.
        entityData.set(DATA_ANGLE, (float) theta);
        // Sizes the hitbox and resets per-entry state for the loaded shape.
        updateShapeCache();
    }
}
