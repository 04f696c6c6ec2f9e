// Stand-in for Minecraft's Camera: the entity's yaw and pitch.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private float yRot, xRot;

    public void setup(Entity entity) { setRotation(entity.getYRot(), entity.getXRot()); }

    protected void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
}
