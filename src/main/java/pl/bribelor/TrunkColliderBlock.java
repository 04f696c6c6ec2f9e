/*
 * An invisible block that players cannot target and that only blocks movement: a full-width
 * horizontal slab from BOTTOM to TOP pixels inside the cell. Every collision shape is built once
 * into a table, so each collision query is a single array read. Its random tick defers the
 * keep-or-remove decision to nearby falling trees.
 */
package pl.bribelor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible block whose collision box spans the vertical range {@link #BOTTOM}..{@link #TOP} (in pixels).
 * It removes itself on a random tick when no nearby {@link FallingTreeEntity} owns it.
 */
public class TrunkColliderBlock extends Block {
    public static final IntegerProperty BOTTOM = IntegerProperty.create("bottom", 0, 15);
    public static final IntegerProperty TOP = IntegerProperty.create("top", 1, 16);

    /**
     * Indexed by bottom * 17 + top, so there are 16 * 17 = 272 slots and the largest index is 15 *
     * 17 + 16 = 271; slots whose top is 0 are never filled, because TOP starts at 1.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[16 * 17];

    static {
        for (int b = 0; b < 16; ++b) {
            for (int t = 1; t <= 16; ++t) {
                // A top not above bottom gives no collision, e.g. bottom 8, top 8; bottom 4, top
                // 12 gives a box from 4 to 12 pixels (0.25 to 0.75 of a block).
                SHAPES[b * 17 + t] = t > b ? box(0.0D, b, 0.0D, 16.0D, t, 16.0D) : Shapes.empty();
            }
        }
    }

    public TrunkColliderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is a full-height column, from 0 to 16 pixels.
        registerDefaultState(stateDefinition.any().setValue(BOTTOM, 0).setValue(TOP, 16));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BOTTOM, TOP);
    }

    // No outline: the block cannot be targeted, only collided with.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // For example, bottom 3 and top 10 read slot 3 * 17 + 10 = 61.
        return SHAPES[(state.getValue(BOTTOM) * 17) + state.getValue(TOP)];
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    // Keep the block only while a falling tree within 96 blocks claims this position.
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The predicate leaves the ownership decision to each tree's ownsCollider. The block stays
        // only when at least one tree in the grown box claims this exact position.
        boolean owned = !level.getEntitiesOfClass(FallingTreeEntity.class,
                new AABB(pos).inflate(96.0D), tree -> tree.ownsCollider(pos)).isEmpty();
        if (!owned) {
            // UPDATE_ALL also notifies neighbours and clients, so the collision disappears for
            // players too.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
