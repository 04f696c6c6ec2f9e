// Stand-in for Minecraft's FenceBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(Properties properties) { super(properties); }

    @Override
    protected boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos pos) {
        // Joins every FenceBlock; Minecraft also needs the same kind of fence and joins fence
        // gates.
        return neighbor.getBlock() instanceof FenceBlock || sturdy(neighbor, level, pos);
    }
}
