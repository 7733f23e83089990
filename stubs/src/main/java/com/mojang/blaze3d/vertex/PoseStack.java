// Stand-in for Minecraft 1.19.2 (Blaze3D), a plain stand-in written for this project.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Matrix4f;
import com.mojang.math.Quaternion;

/** A stack of transforms; drawing code pushes, transforms and pops. Draws nothing itself. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        stack.getLast().pose.translate((float) x, (float) y, (float) z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    /** mulPose */
    public void m_85845_(Quaternion q) {
        stack.getLast().pose.multiply(q);
    }

    /** pushPose */
    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    /** popPose */
    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack: pop without a matching push");
        stack.removeLast();
    }

    /** last */
    public Pose m_85850_() { return stack.getLast(); }

    /** clear: true when only the base pose is left. */
    public boolean m_85851_() { return stack.size() == 1; }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        /** pose */
        public Matrix4f m_85861_() { return pose; }
    }
}
