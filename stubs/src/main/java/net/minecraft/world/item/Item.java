// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    final int maxDamage;
    // Mining speed on logs: 1 but for axes.
    float logSpeed = 1;

    public Item(Properties properties) { maxDamage = properties.maxDamage; }
    @Override
    public Item asItem() { return this; }
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.NONE; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { return false; }
    /**
     * Only logs get a speed other than 1 here; Minecraft's tool rules also speed up axes on other
     * wooden blocks.
     */
    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(BlockTags.LOGS) ? logSpeed : 1; }

    public static class Properties {
        int maxDamage;

        public Properties durability(int maxDamage) { this.maxDamage = maxDamage; return this; }
    }
}
