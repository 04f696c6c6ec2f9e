// Stand-in for Minecraft's BeehiveBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No facing or honey-level state here, unlike Minecraft's beehive.
 */
public class BeehiveBlock extends Block implements EntityBlock {
    public BeehiveBlock(Properties properties) { super(properties); }
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BeehiveBlockEntity(pos, state); }
}
