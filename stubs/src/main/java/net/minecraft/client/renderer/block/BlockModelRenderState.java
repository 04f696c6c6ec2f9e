// Stand-in for Minecraft's BlockModelRenderState: the block whose model is drawn, with one colour per tint layer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.ints.*;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    BlockState state;
    final IntList tints = new IntArrayList();

    public IntList tintLayers() { return tints; }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (state != null) collector.submitBlockModel(pose, state);
    }
}
