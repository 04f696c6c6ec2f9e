/*
 * Draws a notched log block entity as a stripped-log model that is squeezed horizontally around
 * the block's center. extractRenderState picks the source log, either the stored original or one
 * guessed from nearby blocks. It then resolves the stripped model and turns the CHOPS property
 * into a half-width. submit translates and scales the pose so the model spans twice that
 * half-width on X and Z. Failures in either stage are caught and logged once per renderer, and a
 * log that cannot be found hides the block.
 */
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
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import pl.bribelor.Bribelor;
import pl.bribelor.NotchedLogBlock;
import pl.bribelor.NotchedLogBlockEntity;

public class NotchedLogRenderer implements BlockEntityRenderer<NotchedLogBlockEntity, NotchedLogRenderer.State> {

    /**
     * Per-frame data handed from extraction to submit. The default half of 0.4375 gives a width of
     * 0.875, which is 14/16 of a block.
     */
    public static class State extends BlockEntityRenderState {
        public final BlockModelRenderState model = new BlockModelRenderState();
        public float half = 0.4375F;
        public boolean visible = true;
    }

    private static final BlockDisplayContext DISPLAY_CONTEXT = BlockDisplayContext.create();

    private final BlockModelResolver blockModelResolver;
    /**
     * Set by the first caught error so that later failures stay silent.
     */
    private boolean loggedError;

    public NotchedLogRenderer(BlockEntityRendererProvider.Context context) {
        this.blockModelResolver = context.blockModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            NotchedLogBlockEntity blockEntity,
            State state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        // Lets the default extraction fill the shared fields, such as lightCoords, which submit
        // reads.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        try {
            // Prefers the stored original log and otherwise guesses from the surroundings, which
            // can yield null.
            BlockState log = blockEntity.isKnown() ? blockEntity.getOriginal() : guess(blockEntity);
            // With no log, submit draws nothing, while model and half keep whatever they held
            // before.
            state.visible = log != null;
            if (log == null) {
                return;
            }
            BlockState stripped = NotchedLogBlock.stripped(log);
            this.blockModelResolver.update(state.model, stripped, DISPLAY_CONTEXT);
            BlockState self = blockEntity.getBlockState();
            // A block without CHOPS is treated as one chop.
            int chops = self.hasProperty(NotchedLogBlock.CHOPS) ? self.getValue(NotchedLogBlock.CHOPS) : 1;
            state.half = (float) NotchedLogBlock.halfWidth(chops);
        } catch (Throwable t) {
            logOnce(t);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.visible) {
            return;
        }
        poseStack.pushPose();
        try {
            // Translating before scaling keeps the model centered. For example, half 0.4375 scales
            // X and Z to 0.875 and shifts them by 0.0625, so the model runs from 0.0625 to 0.9375.
            // Height is left at 1.
            poseStack.translate(0.5F - state.half, 0.0F, 0.5F - state.half);
            poseStack.scale(state.half * 2.0F, 1.0F, state.half * 2.0F);
            state.model.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        } catch (Throwable t) {
            logOnce(t);
        } finally {
            // popPose in finally keeps the pose stack balanced even when submitting throws.
            poseStack.popPose();
        }
    }

    /**
     * Checks the six direct neighbors, then the blocks two above and two below, in that order, and
     * the first match wins. A neighboring notched log counts only if its original is known;
     * otherwise the search moves on. Any block in TREE_LOGS is returned as is. Returns null
     * without a level or when nothing matches.
     */
    private static BlockState guess(NotchedLogBlockEntity be) {
        Level level = be.getLevel();
        if (level == null) {
            return null;
        }
        BlockPos pos = be.getBlockPos();
        BlockPos[] around = {
                pos.above(), pos.below(), pos.north(), pos.south(), pos.east(), pos.west(), pos.above(2), pos.below(2)
        };
        for (BlockPos p : around) {
            BlockState s = level.getBlockState(p);
            if (s.is(Bribelor.NOTCHED_LOG)) {
                if (level.getBlockEntity(p) instanceof NotchedLogBlockEntity other && other.isKnown()) {
                    return other.getOriginal();
                }
            } else if (s.is(Bribelor.TREE_LOGS)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Only the first Throwable seen by this renderer instance is reported.
     */
    private void logOnce(Throwable t) {
        if (!this.loggedError) {
            this.loggedError = true;
            Bribelor.LOGGER.error("Nie udalo sie narysowac ociosanej klody", t);
        }
    }
}
