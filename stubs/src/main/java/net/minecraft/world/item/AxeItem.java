// Stand-in for Minecraft's AxeItem.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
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
    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(BlockTags.LOGS) ? speed : 1; }
}
