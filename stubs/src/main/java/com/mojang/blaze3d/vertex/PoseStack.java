// Stand-in for Blaze3D's PoseStack: the model transform renderers draw with (nothing here pushes or pops one);
// last() is it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f());

    public void translate(double x, double y, double z) {
        pose.pose().translate((float) x, (float) y, (float) z);
    }

    public Pose last() {
        return pose;
    }

    /** One transform: positions go through pose(), normals through its rotation part. */
    public record Pose(Matrix4f pose) {
    }
}
