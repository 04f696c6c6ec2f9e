// Stand-in for Minecraft's BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.*;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.*;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    // A full block, but nothing for air, liquids and other replaceable blocks without collision.
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Minecraft's default is always a full block; this stub gives an empty shape to
        // replaceable blocks without collision.
        return properties.hasCollision || !properties.replaceable ? Shapes.block() : Shapes.empty();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // One item of the block itself, or nothing after noLootTable; Minecraft's drops come from
        // the block's loot table.
        return properties.drops ? List.of(new ItemStack((Block) this)) : List.of();
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack((Block) this);
    }

    /**
     * Empty here; Minecraft's spawns the block-break particles and sound.
     */
    protected void spawnDestroyParticles(Level level, Player player, BlockPos pos, BlockState state) { }

    /**
     * Always false here; Minecraft's lets skylight through shapes that are not full blocks and
     * hold no fluid.
     */
    protected boolean propagatesSkylightDown(BlockState state) { return false; }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        float destroyTime;
        boolean hasCollision = true, drops = true, randomTicks, replaceable;
        SoundType soundType = SoundType.STONE;

        public static Properties of() { return new Properties(); }
        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        /**
         * Explosion resistance is dropped here; Minecraft's stores it.
         */
        public Properties strength(float destroyTime, float explosionResistance) { return strength(destroyTime); }
        public Properties instabreak() { return strength(0); }
        public Properties noLootTable() { drops = false; return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties noCollision() { hasCollision = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        /**
         * These setters keep nothing here; Minecraft's record each value.
         */
        public Properties mapColor(MapColor color) { return this; }
        public Properties ignitedByLava() { return this; }
        public Properties noOcclusion() { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isRedstoneConductor(StatePredicate p) { return this; }
        public Properties pushReaction(PushReaction reaction) { return this; }
        public Properties setId(ResourceKey<Block> id) { return this; }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        private BlockState self() { return (BlockState) this; }
        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return tag.values().contains(BuiltInRegistries.BLOCK.getKey(owner)); }
        public boolean isAir() { return owner == Blocks.AIR; }
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        public boolean isRandomlyTicking() { return owner.properties.randomTicks; }
        public SoundType getSoundType() { return owner.properties.soundType; }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float hardness = getDestroySpeed(level, pos);
            if (hardness < 0) return 0;
            // Reads only the held item's speed and always divides by 30; Minecraft's divides by
            // 100 without the right tool and applies the player's effects and enchantments.
            return hardness == 0 ? 1 : player.getMainHandItem().getDestroySpeed(self()) / hardness / 30;
        }

        public FluidState getFluidState() { return owner.getFluidState(self()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(self(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(self(), level, pos, CollisionContext.empty());
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(self(), level, pos); }
        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(self(), params); }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(self(), level, pos, random);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(self(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            T v = (T) values.get(property);
            if (v == null) throw new IllegalArgumentException(property.getName());
            return v;
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
            m.put(property, value);
            BlockState s = owner.getStateDefinition().byValues.get(m);
            if (s == null) throw new IllegalArgumentException(property.getName() + "=" + value);
            return s;
        }

        public Collection<Property<?>> getProperties() { return values.keySet(); }
    }
}
