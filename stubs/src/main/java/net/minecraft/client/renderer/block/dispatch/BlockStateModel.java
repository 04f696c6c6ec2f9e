// Stand-in for Minecraft's BlockStateModel: one part per block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public record BlockStateModel(BlockState state) {
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) { out.add(new BlockStateModelPart(state)); }
}
