/*
 * Holds per-frame render data for a falling tree entity: its shape and block models, a rotation
 * angle about a pivot along the horizontal direction dirX/dirZ, base offsets, parallel arrays of
 * block indices and light values with a count, and target and crack fields that default to -1.
 */
package pl.bribelor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.block.state.BlockState;

import pl.bribelor.TreeShape;

public class FallingTreeRenderState extends EntityRenderState {
    public TreeShape shape = TreeShape.EMPTY;
    public Map<BlockState, BlockModelRenderState> models = Map.of();

    public float angle;
    public float dirX = 1f;
    public float dirZ;
    public float pivot = 0.5f;
    public int pivotY;
    public double baseOffsetX, baseOffsetY, baseOffsetZ;

    public int[] drawIndices = new int[0];
    public int[] drawLights = new int[0];
    public int drawCount;
    public int targetIndex = -1;
    public int crackStage = -1;
    public List<BlockStateModelPart> targetParts = new ArrayList<>();
}
