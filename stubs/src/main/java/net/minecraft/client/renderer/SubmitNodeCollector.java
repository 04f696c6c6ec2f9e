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

    // kind "block" (value BlockState, data light), "breaking" (parts, crack stage), "outline" (shape, colour), "item" (ItemStack, light).
    public record Node(String kind, Object value, Matrix4f pose, int data, int[] tints) { }

    public void submitBlockModel(PoseStack pose, BlockState state, int[] tints, int light) { nodes.add(new Node("block", state, pose.pose(), light, tints)); }

    public void submitBreakingBlockModel(PoseStack pose, List<BlockStateModelPart> parts, int stage) {
        nodes.add(new Node("breaking", List.copyOf(parts), pose.pose(), stage, null));
    }

    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width, boolean translucent) {
        nodes.add(new Node("outline", shape, pose.pose(), color, null));
    }

    public void submitItem(PoseStack pose, ItemStack stack, int light) { nodes.add(new Node("item", stack, pose.pose(), light, null)); }
}
