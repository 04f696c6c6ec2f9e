// Stand-in for Minecraft's AxeItem; the use overrides keep Item's defaults (targets for the mod's AxeItemMixin).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class AxeItem extends Item {
    public final float attackDamage;
    private final float speed;

    public AxeItem(float attackDamage, float speed, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
        this.speed = speed;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return super.use(level, player, hand); }
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return super.getUseDuration(stack, entity); }
    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return super.getUseAnimation(stack); }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return super.releaseUsing(stack, level, entity, timeLeft);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(BlockTags.LOGS) ? speed : 1; }
}
