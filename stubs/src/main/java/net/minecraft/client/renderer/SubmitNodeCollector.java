// Stand-in for Minecraft's SubmitNodeCollector: takes what renderers submit for the frame. Custom geometry is
// run at once into a recording vertex consumer, so the vertices (posed, with colour and UV) can be read back;
// overlay, light and normals are taken and dropped.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    /** Every vertex submitted, in order; four make a quad. */
    public final List<Vertex> vertices = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        // The render type is ignored here, while the game batches submitted geometry by type and
        // draws it later.
        renderer.render(poseStack.last(), new Recorder());
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public static final class Vertex {
        public float x, y, z, u, v;
        public int color;
    }

    private final class Recorder implements VertexConsumer {
        private Vertex last;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            last = new Vertex();
            last.x = x;
            last.y = y;
            last.z = z;
            vertices.add(last);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            last.color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last.u = u;
            last.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
