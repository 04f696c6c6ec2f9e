// Stand-in for Minecraft's LevelRenderer: runs the registered entity and block entity renderers; counts geometry rebuilds.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.*;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.*;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.*;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LevelRenderer {
    private final Map<Object, Object> renderers = new HashMap<>();
    private final BlockModelResolver blockModels = new BlockModelResolver();
    public int invalidations;

    // Only counts the call, while Minecraft rebuilds the section meshes.
    public void invalidateCompiledGeometry(ClientLevel level, Options options, Camera camera, BlockColors colors) { invalidations++; }

    // Poses are in world coordinates: each renderer starts at its entity's position or block's corner.
    public SubmitNodeCollector renderLevel(ClientLevel level, float partialTick) {
        SubmitNodeCollector out = new SubmitNodeCollector();
        PoseStack pose = new PoseStack();
        CameraRenderState camera = new CameraRenderState();
        // No culling or distance check here, so every entity and block entity whose type has a
        // provider is submitted.
        for (Entity e : level.entitiesForRendering()) {
            EntityRendererProvider p = EntityRendererRegistry.PROVIDERS.get(e.getType());
            if (p == null) continue;
            // Each renderer is made the first time its type is used and kept, while Minecraft
            // builds them all when resources load.
            EntityRenderer r = (EntityRenderer) renderers.computeIfAbsent(e.getType(),
                    t -> p.create(new EntityRendererProvider.Context(blockModels, new ItemModelResolver())));
            EntityRenderState s = r.createRenderState();
            r.extractRenderState(e, s, partialTick);
            pose.pushPose();
            pose.translate(s.x, s.y, s.z);
            r.submit(s, pose, out, camera);
            pose.popPose();
        }
        for (BlockEntity be : level.blockEntities()) {
            BlockEntityRendererProvider p = BlockEntityRenderers.PROVIDERS.get(be.getType());
            if (p == null) continue;
            BlockEntityRenderer r = (BlockEntityRenderer) renderers.computeIfAbsent(be.getType(),
                    t -> p.create(new BlockEntityRendererProvider.Context(blockModels)));
            BlockEntityRenderState s = r.createRenderState();
            r.extractRenderState(be, s, partialTick, null, null);
            pose.pushPose();
            pose.translate(s.blockPos.getX(), s.blockPos.getY(), s.blockPos.getZ());
            r.submit(s, pose, out, camera);
            pose.popPose();
        }
        return out;
    }
}
