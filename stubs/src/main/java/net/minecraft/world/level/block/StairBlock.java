// Stand-in for Minecraft's StairBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    public StairBlock(Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE);
    }

    // Outer corner when the stair in front turns across, inner corner when the one behind does.
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (!direction.getAxis().isHorizontal()) return state;
        Direction f = state.getValue(FACING), ccw = f.getCounterClockWise();
        // No half or side-stair check here; Minecraft's joins only stairs of the same half and
        // skips a corner where the side stair faces the same way.
        Direction front = across(state, level.getBlockState(pos.relative(f)));
        Direction back = across(state, level.getBlockState(pos.relative(f.getOpposite())));
        return state.setValue(SHAPE, front != null ? front == ccw ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT
                : back != null ? back == ccw ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT : StairsShape.STRAIGHT);
    }

    private static Direction across(BlockState state, BlockState other) {
        if (!(other.getBlock() instanceof StairBlock)) return null;
        Direction d = other.getValue(FACING);
        return d.getAxis() != state.getValue(FACING).getAxis() ? d : null;
    }
}
