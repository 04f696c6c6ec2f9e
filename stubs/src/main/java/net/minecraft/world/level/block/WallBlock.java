// Stand-in for Minecraft's WallBlock.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class WallBlock extends Block {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final Map<Direction, EnumProperty<WallSide>> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH_WALL, Direction.EAST, BlockStateProperties.EAST_WALL,
            Direction.SOUTH, BlockStateProperties.SOUTH_WALL, Direction.WEST, BlockStateProperties.WEST_WALL);

    public WallBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL,
                BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL);
    }

    // A connected side is TALL when something is above the wall, else LOW.
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (direction.getAxis().isHorizontal()) {
            // Any non-air block above makes a joined side TALL here; Minecraft's checks whether
            // the block above covers that side.
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), !connects(neighborState, level, neighborPos) ? WallSide.NONE
                    : level.getBlockState(pos.above()).isAir() ? WallSide.LOW : WallSide.TALL);
        }
        boolean n = side(state, Direction.NORTH), s = side(state, Direction.SOUTH);
        boolean e = side(state, Direction.EAST), w = side(state, Direction.WEST);
        // Only a straight two-sided run drops the post here; Minecraft's also drops it at a
        // four-way join and raises it for some blocks above.
        return state.setValue(UP, !(n && s && !e && !w || e && w && !n && !s));
    }

    // Walls and panes join walls, panes and full blocks.
    static boolean connects(BlockState n, BlockGetter level, BlockPos pos) {
        return n.getBlock() instanceof WallBlock || n.getBlock() instanceof IronBarsBlock || CrossCollisionBlock.sturdy(n, level, pos);
    }

    private static boolean side(BlockState state, Direction d) {
        return state.getValue(PROPERTY_BY_DIRECTION.get(d)) != WallSide.NONE;
    }
}
