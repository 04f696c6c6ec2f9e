package pl.bribelor.client.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.bribelor.client.CameraShake;

/**
 * Wstrząs kamery: po ustawieniu kamery na klatkę przesuwa jej yaw i pitch o
 * {@link CameraShake#offsets()}, dopóki wstrząs trwa.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    /**
     * Shadows bind to Camera's own members, so the rotation is set through Camera itself.
     */
    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    public abstract float getYRot();

    @Shadow
    public abstract float getXRot();

    /**
     * TAIL, so the offset is added on top of the rotation setup just took from the entity.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void bribelor$shake(CallbackInfo ci) {
        // isActive also decays the trauma, so it is asked once per frame.
        if (!CameraShake.isActive()) return;
        // Index 0 is added to yaw and index 1 to pitch. Nothing is stored, so each frame starts
        // again from the rotation setup just computed.
        float[] o = CameraShake.offsets();
        setRotation(getYRot() + o[0], getXRot() + o[1]);
    }
}
