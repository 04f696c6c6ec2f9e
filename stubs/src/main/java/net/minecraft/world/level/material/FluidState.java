// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState();

    public boolean isEmpty() { return this == EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return this == WATER && tag.location().getPath().equals("water"); }
    public BlockState createLegacyBlock() { return (this == WATER ? Blocks.WATER : Blocks.AIR).defaultBlockState(); }
    /**
     * Flow is always zero and height fixed at 8/9 here; Minecraft's derives both from the fluid
     * and its neighbors.
     */
    public Vec3 getFlow(BlockGetter level, BlockPos pos) { return Vec3.ZERO; }
    public float getHeight(BlockGetter level, BlockPos pos) { return isEmpty() ? 0 : 8 / 9f; }
}
