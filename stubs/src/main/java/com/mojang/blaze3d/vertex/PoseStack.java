// Stand-in for Blaze3D's PoseStack: a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.*;
import org.joml.*;

/**
 * Each entry holds one position matrix. Minecraft's PoseStack also keeps a normal matrix for each
 * entry, and this stub has nothing for it.
 */
public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>(List.of(new Matrix4f()));

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
    public void popPose() { stack.pop(); }
    public void translate(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void mulPose(Quaternionf rotation) { stack.peek().rotate(rotation); }
    public Matrix4f pose() { return new Matrix4f(stack.peek()); }
}
