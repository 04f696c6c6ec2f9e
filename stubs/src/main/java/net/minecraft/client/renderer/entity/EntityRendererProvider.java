// Stand-in for Minecraft's EntityRendererProvider.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final BlockModelResolver blockModelResolver;
        private final ItemModelResolver itemModelResolver;

        public Context(BlockModelResolver blockModelResolver, ItemModelResolver itemModelResolver) {
            this.blockModelResolver = blockModelResolver;
            this.itemModelResolver = itemModelResolver;
        }

        public BlockModelResolver getBlockModelResolver() { return blockModelResolver; }
        public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    }
}
