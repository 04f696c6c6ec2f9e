// Stand-in for Minecraft's TerrainParticle: a block-breaking particle showing a block state.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticle {
    public final BlockState state;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xa, double ya, double za, BlockState state, BlockPos pos) {
        this.state = state;
    }
}
