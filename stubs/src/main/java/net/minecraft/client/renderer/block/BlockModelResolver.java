// Stand-in for Minecraft's BlockModelResolver: a block outside minecraft: needs its blockstate JSON on the class path.
package net.minecraft.client.renderer.block;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    public void update(BlockModelRenderState out, BlockState state, BlockDisplayContext context) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!id.getNamespace().equals("minecraft")
                && getClass().getClassLoader().getResource("assets/" + id.getNamespace() + "/blockstates/" + id.getPath() + ".json") == null) {
            // Minecraft falls back to the missing model instead of throwing.
            throw new IllegalStateException("Missing blockstate " + id);
        }
        out.state = state;
        out.tints.clear();
        // Each tint layer gets -1 here rather than a computed colour.
        Minecraft.getInstance().getBlockColors().getTintSources(state).forEach(t -> out.tints.add(-1));
    }
}
