// Stand-in for Minecraft's BlockStateModelSet.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    /**
     * Builds a new one-part model on each call, not a baked one.
     */
    public BlockStateModel get(BlockState state) { return new BlockStateModel(state); }
}
