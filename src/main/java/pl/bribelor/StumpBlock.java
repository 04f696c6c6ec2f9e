/*
 * A stump half a block tall that spans the full width of the block, with its kind of wood kept in
 * StumpBlockEntity. Drops and pick-block both return one item of that log. When no
 * StumpBlockEntity is present, they return nothing.
 */
package pl.bribelor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Pniak po scieciu: niski slup, a rodzaj drewna niesie BE.
 */
public class StumpBlock extends Block implements EntityBlock {

    /** Wysokosc slupa w blokach. */
    public static final float HEIGHT = 0.5f;

    /**
     * Box units are pixels, so a height of 8 is 8/16 = 0.5 blocks, matching HEIGHT.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0);

    public StumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StumpBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos,
                                  CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        // One log item whatever the stump's size. With no block entity in the loot context, the
        // stump drops nothing.
        if (be instanceof StumpBlockEntity st) return List.of(new ItemStack(st.getLog().getBlock()));
        return List.of();
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean fullPick) {
        // Returns an empty stack when the block entity is missing.
        if (level.getBlockEntity(pos) instanceof StumpBlockEntity st)
            return new ItemStack(st.getLog().getBlock());
        return ItemStack.EMPTY;
    }
}
