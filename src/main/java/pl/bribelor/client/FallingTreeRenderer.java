/*
 * Turns a falling-tree entity into per-frame render state, then draws every visible block model
 * under one shared pivot rotation. extractRenderState copies the angle, direction, pivot and tree
 * offset, and resolves one model per distinct block state into a cache reused across frames. It
 * also picks the visible entry indices with their light and copies the chopping target from
 * LyingTreeChopper's static fields. submit reads only that state. A throwable during extraction
 * empties the shape, so submit draws nothing that frame.
 */
package pl.bribelor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.joml.Quaternionf;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;
import pl.bribelor.FallingTreeEntity;
import pl.bribelor.TreeShape;

/**
 * Rysuje spadające drzewo jako zwykłe modele bloków, a nie geometrię
 * składaną ręcznie. Całe drzewo obraca jeden translate/rotate wokół punktu
 * obrotu, dzięki czemu kształt korony nie rozsypuje się podczas animacji.
 */
public class FallingTreeRenderer extends EntityRenderer<FallingTreeEntity, FallingTreeRenderState> {

    private static final BlockDisplayContext DISPLAY_CONTEXT = BlockDisplayContext.create();

    private final BlockModelResolver blockModelResolver;
    /**
     * Modele bloków dla każdego drzewa; stany bloków porównywane
     * tożsamościowo.
     */
    private final Map<FallingTreeEntity, Map<BlockState, BlockModelRenderState>> modelCache =
            new WeakHashMap<>();
    /**
     * Scratch position reused for light lookups in extractVisibleBlocks. move changes it in place,
     * so after each lookup it holds the block above.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    /**
     * Set by the first logged error. After that, logOnce stays silent for the lifetime of this
     * renderer.
     */
    private boolean loggedError;

    public FallingTreeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockModelResolver = context.getBlockModelResolver();
    }

    @Override
    public FallingTreeRenderState createRenderState() {
        return new FallingTreeRenderState();
    }

    /**
     * Zbiera wszystko, czego potrzebuje rysowanie: kąt, przesunięcie, modele,
     * widoczne bloki i blok, w który celuje gracz.
     */
    @Override
    public void extractRenderState(FallingTreeEntity entity, FallingTreeRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        try {
            TreeShape shape = entity.getShape();
            state.shape = shape;
            state.angle = entity.getAngle(partialTick);
            state.dirX = entity.getDirX();
            state.dirZ = entity.getDirZ();
            state.pivot = entity.getPivot();
            state.pivotY = entity.getPivotY();
            BlockPos from = entity.getOrigin();
            Vec3 off = entity.getOffset(partialTick);
            // The offsets run from the entity position stored in state.x/y/z to the origin block
            // plus the animated offset, so submit can translate from the entity's pose origin.
            // Example: origin x 10, state.x 10.5 and off.x 0.2 give -0.3.
            state.baseOffsetX = (from.getX() - state.x) + off.x;
            state.baseOffsetY = (from.getY() - state.y) + off.y;
            state.baseOffsetZ = (from.getZ() - state.z) + off.z;

            // The inner map is an IdentityHashMap, so models are found by BlockState reference,
            // and their render-state objects are kept and refilled in place each frame.
            Map<BlockState, BlockModelRenderState> models =
                    modelCache.computeIfAbsent(entity, e -> new IdentityHashMap<>());
            BlockColors colors = Minecraft.getInstance().getBlockColors();
            for (BlockState bs : shape.uniqueStates()) {
                BlockModelRenderState out = models.computeIfAbsent(bs, b -> new BlockModelRenderState());
                // Cached entries are still re-resolved every frame, and the world tint is then
                // written over the resolved tint layers.
                blockModelResolver.update(out, bs, DISPLAY_CONTEXT);
                // Tint is sampled once at the origin, so every block of the same state shares one
                // colour.
                applyWorldTint(out, bs, colors, entity.level(), from);
            }
            // The render state holds the cache map itself, so submit sees the models updated
            // above.
            state.models = models;

            extractVisibleBlocks(entity, state, shape);
            extractTarget(entity, state, shape);
        } catch (Throwable t) {
            // Przy błędzie ta klatka nie rysuje drzewa.
            state.shape = TreeShape.EMPTY;
            state.drawCount = 0;
            logOnce(t);
        }
    }

    /**
     * Nadaje warstwom tintu kolor ze świata w miejscu drzewa, tak jak blokom
     * stojącym w tym biomie.
     */
    private static void applyWorldTint(BlockModelRenderState model, BlockState state,
                                       BlockColors colors, Level level, BlockPos origin) {
        // Layers whose index has no tint source in BlockColors keep whatever colour the resolver
        // wrote.
        IntList tints = model.tintLayers();
        for (int i = 0; i < tints.size(); i++) {
            BlockTintSource source = colors.getTintSource(state, i);
            if (source != null) {
                try {
                    // The colour is sampled two blocks above the origin and forced opaque by
                    // OR-ing alpha 0xFF, so 0x44AA22 is stored as 0xFF44AA22.
                    tints.set(i, 0xFF000000 | source.colorInWorld(
                            state, (BlockAndTintGetter) level, origin.above(2)));
                } catch (RuntimeException ignored) {
                    // Przy błędzie warstwa zostaje z dotychczasowym kolorem.
                }
            }
        }
    }

    /**
     * Zapisuje blok, w który celuje gracz, wraz z etapem pęknięcia i
     * częściami modelu do narysowania pęknięcia.
     */
    private static void extractTarget(FallingTreeEntity entity, FallingTreeRenderState state,
                                      TreeShape shape) {
        // Reset first, so every early return leaves no target, crack or parts carried over from
        // the previous frame.
        state.targetIndex = -1;
        state.crackStage = -1;
        state.targetParts.clear();
        // Only the tree the chopper currently aims at gets a target. Every other tree stops here.
        if (LyingTreeChopper.target != entity) return;
        int ti = LyingTreeChopper.targetIndex;
        // The chopper's index is checked against this frame's shape before it is used for entries
        // or drawing.
        if (ti < 0 || ti >= shape.size()) return;

        state.targetIndex = ti;
        float p = LyingTreeChopper.progress;
        if (p > 0F) {
            // Etapy pęknięcia 0..9, jak przy zwykłym kopaniu.
            state.crackStage = Mth.clamp((int) (p * 10F), 0, 9);

            // Parts are collected only while progress is positive. targetParts was cleared above,
            // so collectParts fills an empty list.
            BlockState bs = shape.entries().get(ti).state();
            // Stałe ziarno, żeby wybrane części modelu były zawsze te same.
            Minecraft.getInstance().getModelManager()
                    .getBlockStateModelSet().get(bs)
                    .collectParts(RandomSource.create(42L), state.targetParts);
        }
    }

    /**
     * Zapisuje indeksy bloków do narysowania i ich światło. Bloki już
     * odcięte, zasłonięte lub czekające na serwer są pomijane.
     */
    private void extractVisibleBlocks(FallingTreeEntity entity, FallingTreeRenderState state,
                                  TreeShape shape) {
        BribelorConfig config = Bribelor.CONFIG;
        List<TreeShape.Entry> entries = shape.entries();
        int n = entries.size();
        // Both arrays grow together and only when too short, so slots past drawCount can hold
        // stale values from earlier frames.
        if (state.drawIndices.length < n) {
            state.drawIndices = new int[n];
            state.drawLights = new int[n];
        }

        // The loop starts at the broken count, which skips already-cut entries. A negative count
        // is treated as 0.
        int broken = Math.max(0, entity.getBrokenCount());
        boolean chopping = LyingTreeChopper.hasPending(entity);
        // Hiding inner blocks is turned off while any chop is pending, so blocks behind a pending
        // one are drawn.
        int[] occluderIndex = config.hideInnerBlocks && !chopping ? shape.occluderIndex() : null;
        Level level = entity.level();

        int count = 0;
        for (int i = broken; i < n; i++) {
            // Example: with broken 2, an entry whose occluder index is 4 is skipped, and it is
            // drawn once broken passes 4. An occluder index below broken never hides the entry.
            if (occluderIndex != null && occluderIndex[i] >= broken) continue;
            // Bloki wysłane już do ścięcia nie są rysowane.
            if (chopping && LyingTreeChopper.isPending(entity, entries.get(i))) {
                continue;
            }

            // Without per-block light, every block uses the entity's single light value from the
            // render state.
            int light = state.lightCoords;
            if (config.perBlockLight) {
                // Światło z miejsca, w którym blok znajduje się teraz.
                Vec3 world = entity.entryCenter(entries.get(i), state.angle);
                // The rotated centre is floored to the block that contains it, and the brighter of
                // that block and the one above is used.
                mutablePos.set(Mth.floor(world.x), Mth.floor(world.y), Mth.floor(world.z));
                int here = LightCoordsUtil.getLightCoords(level, mutablePos);
                int up = LightCoordsUtil.getLightCoords(level, mutablePos.move(0, 1, 0));
                light = LightCoordsUtil.max(here, up);
            }
            // drawIndices and drawLights are parallel: slot k holds an entry index and the light
            // computed for it.
            state.drawIndices[count] = i;
            state.drawLights[count] = light;
            count++;
        }
        state.drawCount = count;
    }

    @Override
    public void submit(FallingTreeRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState cameraState) {
        TreeShape shape = state.shape;
        // An empty shape (also set after an extraction error) or no visible blocks returns before
        // any pose push.
        if (shape.isEmpty() || state.drawCount == 0) return;

        // The outer push is matched by the pop in finally, so the pose stack stays balanced even
        // when a throwable is caught.
        poseStack.pushPose();
        try {
            // Punkt obrotu w lokalnych współrzędnych drzewa.
            float pivotLocalX = 0.5F + state.dirX * state.pivot;
            float pivotLocalZ = 0.5F + state.dirZ * state.pivot;

            // The translation moves to the pivot before the rotation, and each block is later
            // offset from the pivot, so all blocks turn about one point. Example: dirX 1, dirZ 0
            // and pivot 2 put pivotLocal at (2.5, 0.5).
            poseStack.translate(state.baseOffsetX + pivotLocalX, state.baseOffsetY + state.pivotY,
                    state.baseOffsetZ + pivotLocalZ);
            // The axis (dirZ, 0, -dirX) is horizontal and perpendicular to the fall direction. For
            // dirX 1 and dirZ 0 it is (0, 0, -1), which tips +Y toward +X as the angle grows.
            poseStack.mulPose(new Quaternionf().rotationAxis(
                    state.angle, state.dirZ, 0F, -state.dirX));

            List<TreeShape.Entry> entries = shape.entries();

            for (int k = 0; k < state.drawCount; k++) {
                int i = state.drawIndices[k];
                // Indices are checked again against the current entries, and any out of range are
                // skipped.
                if (i < 0 || i >= entries.size()) continue;
                TreeShape.Entry entry = entries.get(i);
                // Models are looked up by state identity, and a state with no cached model is
                // skipped.
                BlockModelRenderState model = state.models.get(entry.state());
                if (model == null) continue;

                poseStack.pushPose();
                try {
                    // Example: entry x 3 with pivotLocalX 2.5 places the block 0.5 along local X
                    // from the pivot, before rotation.
                    poseStack.translate(entry.x() - pivotLocalX, entry.y() - state.pivotY,
                            entry.z() - pivotLocalZ);
                    model.submit(poseStack, collector, state.drawLights[k], OverlayTexture.NO_OVERLAY, 0);
                } finally {
                    poseStack.popPose();
                }
            }

            // The target is drawn after all blocks in the same rotated frame, so the crack overlay
            // and outline turn with the tree.
            int ti = state.targetIndex;
            if (ti >= 0 && ti < entries.size()) {
                TreeShape.Entry entry = entries.get(ti);
                poseStack.pushPose();
                try {
                    poseStack.translate(entry.x() - pivotLocalX, entry.y() - state.pivotY,
                            entry.z() - pivotLocalZ);
                    // The crack needs both a stage and collected parts. The outline below is drawn
                    // whenever the target index is valid.
                    if (state.crackStage >= 0 && !state.targetParts.isEmpty()) {
                        collector.submitBreakingBlockModel(poseStack, state.targetParts, state.crackStage);
                    }
                    // The outline is always a full unit cube in translucent black (0x66000000),
                    // whatever the block's real shape is.
                    collector.submitShapeOutline(poseStack, Shapes.block(), RenderTypes.linesTranslucent(),
                            0x66000000, 2F, true);
                } finally {
                    poseStack.popPose();
                }
            }
        } catch (Throwable t) {
            // A failure here is only logged, and the finally block still pops the outer pose.
            logOnce(t);
        } finally {
            poseStack.popPose();
        }
    }

    private void logOnce(Throwable t) {
        if (!loggedError) {
            loggedError = true;
            Bribelor.LOGGER.error("Nie udalo sie narysowac padajacego drzewa", t);
        }
    }
}
