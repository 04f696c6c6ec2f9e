// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.*;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_ALL = 3, UPDATE_KNOWN_SHAPE = 16;
    private static final List<BlockState> STATES = new ArrayList<>();
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(b);
        stateDefinition = b.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { }
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    @Override
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    // Called when the block is registered: its states get the next ids.
    public static void assignStateIds(Block block) {
        for (BlockState s : block.stateDefinition.getPossibleStates()) {
            STATE_IDS.put(s, STATES.size());
            STATES.add(s);
        }
    }

    /**
     * A state with no id gives -1 here, where Minecraft's getId gives 0.
     */
    public static int getId(BlockState state) { return STATE_IDS.getOrDefault(state, -1); }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        return state.getDrops(new LootParams.Builder(level).withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity).withOptionalParameter(LootContextParams.TOOL, tool));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity,
            ItemStack tool) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity, entity, tool).forEach(s -> popResource(level, pos, s));
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The block-drops game rule is not checked here; Minecraft skips the drop when it is off.
        if (level.isClientSide() || stack.isEmpty()) return;
        RandomSource r = level.getRandom();
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.25 + r.nextDouble() * 0.5, pos.getY() + 0.25 + r.nextDouble() * 0.5,
                pos.getZ() + 0.25 + r.nextDouble() * 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    // The state as its six neighbours shape it.
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
        // Visits neighbours in Direction order (down, up, north, south, west, east); Minecraft
        // uses west, east, north, south, down, up.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            state = state.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
        }
        return state;
    }

    // Called before a player breaks the block: shows its break particles.
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only particles here; Minecraft also sends a block-destroy game event and angers piglins
        // near guarded blocks.
        spawnDestroyParticles(level, player, pos, state);
        return state;
    }
}
