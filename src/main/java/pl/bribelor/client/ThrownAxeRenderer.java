package pl.bribelor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Quaternionf;

import pl.bribelor.ThrownAxe;

/**
 * Rysuje rzucony toporek jako jego przedmiot: wiruje w locie, a wbity w blok
 * stoi nieruchomo pod ostatnim kątem.
 */
public class ThrownAxeRenderer extends EntityRenderer<ThrownAxe, ThrownAxeRenderer.State> {

    /** Per-frame snapshot of a thrown axe. */
    public static class State extends EntityRenderState {
        /**
         * Filled again from the entity every frame.
         */
        public final ItemStackRenderState item = new ItemStackRenderState();
        /** Kierunek lotu (yaw) i obrót wokół poprzecznej osi, w stopniach. */
        public float yaw;
        public float spin;
    }

    private final ItemModelResolver itemModelResolver;

    /** Built by the entity renderer registry. */
    public ThrownAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ThrownAxe axe, State state, float partialTick) {
        super.extractRenderState(axe, state, partialTick);
        // An empty synced stack leaves the state empty, and submit then skips it.
        this.itemModelResolver.updateForNonLiving(state.item, axe.getItem(), axe);
        // Yaw is read as it is; only the spin is interpolated.
        state.yaw = axe.getYRot();
        // getSpin stops growing once the axe is stuck, so a stuck axe keeps its last angle.
        state.spin = axe.getSpin(partialTick);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // For example, a client copy whose synced stack is still the empty default.
        if (state.item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Najpierw obrót w kierunek lotu, potem wirowanie ostrzem do przodu wokół osi X.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(state.yaw)));
        poseStack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(state.spin)));
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
