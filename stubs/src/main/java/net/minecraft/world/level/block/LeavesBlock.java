// Stand-in for Minecraft's LeavesBlock: PERSISTENT, sapling and stick drops, falling-leaf particles.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.storage.loot.LootParams;

public class LeavesBlock extends Block {
    protected final float leafParticleChance;

    public LeavesBlock(float leafParticleChance, Properties properties) {
        super(properties);
        this.leafParticleChance = leafParticleChance;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only PERSISTENT here; Minecraft's leaves also carry DISTANCE and WATERLOGGED.
        builder.add(BlockStateProperties.PERSISTENT);
    }

    // The sapling of the same wood (x_leaves -> x_sapling) 1 in 20, a stick 1 in 50, from the level's random.
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Fixed odds here; in Minecraft, Fortune raises them, shears drop the leaves themselves,
        // and sticks come one or two at a time.
        RandomSource r = params.getLevel().getRandom();
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        Item sapling = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(id.getNamespace(),
                id.getPath().replace("_leaves", "_sapling")));
        List<ItemStack> drops = new ArrayList<>();
        if (sapling != Items.AIR && r.nextInt(20) == 0) drops.add(new ItemStack(sapling));
        if (r.nextInt(50) == 0) drops.add(new ItemStack(Items.STICK));
        return drops;
    }

    protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
        ParticleUtils.spawnParticleBelow(level, pos, random, ParticleTypes.CHERRY_LEAVES);
    }
}
