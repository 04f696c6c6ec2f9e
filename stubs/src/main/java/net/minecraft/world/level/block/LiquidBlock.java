// Stand-in for Minecraft's LiquidBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) { super(properties); }
    /**
     * Always water here; Minecraft's liquid reports its own fluid.
     */
    @Override
    protected FluidState getFluidState(BlockState state) { return FluidState.WATER; }
}
