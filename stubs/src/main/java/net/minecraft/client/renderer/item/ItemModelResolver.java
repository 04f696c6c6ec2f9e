// Stand-in for Minecraft's ItemModelResolver.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /**
     * Only stores the stack, and owner is ignored.
     */
    public void updateForNonLiving(ItemStackRenderState out, ItemStack stack, Entity owner) { out.stack = stack; }
}
