// Stand-in for Minecraft's CrossCollisionBlock.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.Shapes;

public abstract class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH, EAST = BlockStateProperties.EAST,
            SOUTH = BlockStateProperties.SOUTH, WEST = BlockStateProperties.WEST;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(Direction.NORTH, NORTH,
            Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    protected CrossCollisionBlock(Properties properties) { super(properties); }

    /**
     * Four sides only; Minecraft's version also has a waterlogged property.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return direction.getAxis().isHorizontal()
                ? state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(neighborState, level, neighborPos)) : state;
    }

    protected abstract boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos pos);

    // A full-block neighbour other than leaves.
    static boolean sturdy(BlockState state, BlockGetter level, BlockPos pos) {
        // Requires a full-cube collision shape; Minecraft checks only whether the touching face is
        // sturdy.
        return !(state.getBlock() instanceof LeavesBlock) && state.getCollisionShape(level, pos) == Shapes.block();
    }
}
