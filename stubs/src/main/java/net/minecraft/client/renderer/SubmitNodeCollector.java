// Stand-in for Minecraft's SubmitNodeCollector: records every submitted node with its pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.*;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;

public class SubmitNodeCollector {
    public final List<Node> nodes = new ArrayList<>();

    // kind "block" (value BlockState), "breaking" (model parts), "outline" (VoxelShape), "item" (ItemStack).
    public record Node(String kind, Object value, Matrix4f pose) { }

    public void submitBlockModel(PoseStack pose, BlockState state) { nodes.add(new Node("block", state, pose.pose())); }

    /**
     * The break stage is dropped, and only the parts and pose are kept.
     */
    public void submitBreakingBlockModel(PoseStack pose, List<BlockStateModelPart> parts, int stage) { nodes.add(new Node("breaking", List.copyOf(parts), pose.pose())); }

    /**
     * Render type, colour, line width and translucency are dropped.
     */
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width, boolean translucent) {
        nodes.add(new Node("outline", shape, pose.pose()));
    }

    public void submitItem(PoseStack pose, ItemStack stack) { nodes.add(new Node("item", stack, pose.pose())); }
}
