package pl.bribelor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import pl.bribelor.Bribelor;
import pl.bribelor.StumpBlock;
import pl.bribelor.StumpBlockEntity;

/**
 * Rysuje pniak jako klocek, z którego został ścięty, przycięty do wysokości
 * {@link StumpBlock#HEIGHT}.
 */
public class StumpRenderer implements BlockEntityRenderer<StumpBlockEntity, StumpRenderer.State> {

    /** Per-frame snapshot of a stump: the stored log's model. */
    public static class State extends BlockEntityRenderState {
        /**
         * Filled again by extractRenderState every frame.
         */
        public final BlockModelRenderState model = new BlockModelRenderState();
        /**
         * False means submit draws nothing this frame.
         */
        public boolean visible;
    }

    /** Same shared display context pattern as {@link NotchedLogRenderer}. */
    private static final BlockDisplayContext DISPLAY_CONTEXT = BlockDisplayContext.create();

    private final BlockModelResolver blockModelResolver;
    /** A failure that repeats every frame is logged only once. */
    private boolean loggedError;

    /** Built by the block entity renderer registry. */
    public StumpRenderer(BlockEntityRendererProvider.Context context) {
        this.blockModelResolver = context.blockModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(StumpBlockEntity blockEntity, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // Cleared first, so a state reused after a failure does not keep drawing an old log.
        state.visible = false;
        try {
            // If resolving the stored log throws, visible stays false and only this stump is
            // hidden.
            this.blockModelResolver.update(state.model, blockEntity.getLog(), DISPLAY_CONTEXT);
            state.visible = true;
        } catch (Throwable t) {
            logOnce(t);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.visible) {
            return;
        }
        // Pushed before the try, so the finally pop always balances it, even if scale or submit
        // throws.
        poseStack.pushPose();
        try {
            // Pełny model klocka ściśnięty w pionie do wysokości pniaka (0.5 bloku).
            poseStack.scale(1.0F, StumpBlock.HEIGHT, 1.0F);
            state.model.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        } catch (Throwable t) {
            logOnce(t);
        } finally {
            poseStack.popPose();
        }
    }

    private void logOnce(Throwable t) {
        if (!this.loggedError) {
            // The flag is per renderer, so after the first failure no later error from any stump
            // is logged.
            this.loggedError = true;
            Bribelor.LOGGER.error("Nie udalo sie narysowac pniaka", t);
        }
    }
}
