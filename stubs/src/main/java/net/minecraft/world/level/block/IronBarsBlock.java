// Stand-in for Minecraft's IronBarsBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(Properties properties) { super(properties); }

    @Override
    protected boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos pos) {
        return WallBlock.connects(neighbor, level, pos);
    }
}
