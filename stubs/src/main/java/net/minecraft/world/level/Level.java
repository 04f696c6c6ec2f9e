// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.*;
import net.minecraft.core.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.*;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<Long, ChunkAccess> chunks = new HashMap<>();
    protected final Set<Long> sections = new HashSet<>();
    protected long gameTime;
    private final Biome biome = new Biome(0.8f);
    public final Map<Integer, Integer> destroyProgress = new HashMap<>();
    public int particles;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    /**
     * Always null here; Minecraft's server level returns its server.
     */
    public MinecraftServer getServer() { return null; }
    public int getSeaLevel() { return 63; }
    /**
     * One biome with temperature 0.8 everywhere; Minecraft looks the biome up at the position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return Holder.direct(biome); }
    public DamageSources damageSources() { return new DamageSources(); }
    /**
     * Always true here; Minecraft's server level checks spawn protection and the world border.
     */
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }
    public Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        // Ignores status and require and makes an empty chunk on first use; Minecraft may return
        // null when require is false.
        return chunks.computeIfAbsent((long) x << 32 | z & 0xFFFFFFFFL, k -> new ChunkAccess());
    }

    public ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    // Stores the state, keeps the block entity of an EntityBlock, then lets the six neighbours update their shapes
    // (a neighbour that turns into air is destroyed with drops).
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        sections.add(BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        if (old.getBlock() != state.getBlock()) blockEntities.remove(key);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = eb.newBlockEntity(pos.immutable(), state);
                be.setLevel(this);
                blockEntities.put(key, be);
            }
            be.setBlockState(state);
        }
        // Only neighbour shapes update here; Minecraft also notifies neighbours through
        // neighborChanged and updates light.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n), u = ns.updateShape(this, this, n, d.getOpposite(), pos, state, random);
                if (u == ns) continue;
                if (u.isAir()) destroyBlock(n, true, null, recursionLeft - 1);
                else setBlock(n, u, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }

    // Breaks the block (drops when asked) and leaves its fluid behind.
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // No break effect or game event is sent here, unlike Minecraft's destroyBlock.
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public boolean addFreshEntity(Entity entity) { entities.put(entity.getId(), entity); return true; }
    public Entity getEntity(int id) { Entity e = entities.get(id); return e == null || e.isRemoved() ? null : e; }

    public Entity getEntity(UUID id) {
        return entities.values().stream().filter(e -> !e.isRemoved() && e.getUUID().equals(id)).findFirst().orElse(null);
    }

    // The first block whose collision shape the segment crosses (walking the cells along it), or null.
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        int n = (int) Math.ceil(d.length() * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= n; i++) {
            BlockPos p = BlockPos.containing(from.add(d.scale((double) i / n)));
            if (p.equals(last)) continue;
            last = p;
            Vec3 hit = null;
            for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs()) {
                Vec3 h = b.move(p).clip(from, to).orElse(null);
                if (h != null && (hit == null || h.distanceToSqr(from) < hit.distanceToSqr(from))) hit = h;
            }
            if (hit == null) continue;
            Vec3 c = hit.subtract(Vec3.atCenterOf(p));
            Direction face = Collections.max(List.of(Direction.values()),
                    Comparator.comparingDouble(f -> f.getStepX() * c.x + f.getStepY() * c.y + f.getStepZ() * c.z));
            return new BlockHitResult(hit, face, p, false);
        }
        // Null when nothing is hit; Minecraft's clip returns a miss result instead.
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /**
     * Sounds, level events and block updates do nothing in this stub.
     */
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) { }
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) { }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch,
            boolean distanceDelay) { }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // Only counts the call; nothing is shown.
        particles++;
    }

    public void levelEvent(Entity source, int type, BlockPos pos, int data) { }

    // Crack stage per breaker id; a negative stage clears it.
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) {
        // Only negative stages clear here; Minecraft's client also clears a stage of 10 or more.
        if (stage < 0) destroyProgress.remove(breakerId);
        else destroyProgress.put(breakerId, stage);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
}
