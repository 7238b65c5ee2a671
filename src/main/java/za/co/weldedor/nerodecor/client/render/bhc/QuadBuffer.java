package za.co.weldedor.nerodecor.client.render.bhc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Arrays;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Accumulates transformed quads for one frame, one batch per {@link Mode}, and emits them
 * through a {@link VertexConsumer}.
 *
 * <p>Coordinates are in block units (0..1 spans the block). Plain rotations pivot at the
 * origin; use {@link #blockRotateX} / {@link #blockRotateY} for rotation about the block centre.
 */
public final class QuadBuffer {

    public enum Mode {
        CUTOUT, TRANSLUCENT
    }

    /**
     * Packed light value with both the block and sky components at maximum.
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    private static final int FLOATS = 5; // x y z u v
    private static final int INTS = 2;   // argb light

    /**
     * Indexed by Mode.ordinal(), so the array needs exactly one entry per Mode constant.
     */
    private final Batch[] batches = {new Batch(), new Batch()};
    private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();
    private Matrix4f pose = new Matrix4f();
    private final Vector3f tmp = new Vector3f();

    public void clear() {
        for (Batch b : batches) {
            b.quads = 0;
        }
        stack.clear();
        // A new identity matrix, because pop hands out stacked instances that may still be
        // mutated.
        pose = new Matrix4f();
    }

    public boolean isEmpty(Mode mode) {
        return batches[mode.ordinal()].quads == 0;
    }

    public boolean isEmpty() {
        return isEmpty(Mode.CUTOUT) && isEmpty(Mode.TRANSLUCENT);
    }

    public QuadBuffer push() {
        stack.push(new Matrix4f(pose));
        return this;
    }

    public QuadBuffer pop() {
        // An unbalanced pop resets to identity instead of throwing.
        pose = stack.isEmpty() ? new Matrix4f() : stack.pop();
        return this;
    }

    public QuadBuffer translate(float x, float y, float z) {
        pose.translate(x, y, z);
        return this;
    }

    public QuadBuffer rotateX(float degrees) {
        pose.rotateX((float) Math.toRadians(degrees));
        return this;
    }

    public QuadBuffer rotateY(float degrees) {
        pose.rotateY((float) Math.toRadians(degrees));
        return this;
    }

    public QuadBuffer rotateZ(float degrees) {
        pose.rotateZ((float) Math.toRadians(degrees));
        return this;
    }

    public QuadBuffer scale(float x, float y, float z) {
        pose.scale(x, y, z);
        return this;
    }

    /** Rotates about the vertical axis through the block centre. */
    public QuadBuffer blockRotateY(float yDegrees) {
        translate(0.5f, 0.5f, 0.5f);
        // The angle is negated, so a positive yDegrees turns the opposite way to plain rotateY.
        rotateY(-yDegrees);
        translate(-0.5f, -0.5f, -0.5f);
        return this;
    }

    /** Rotates about the X axis through the block centre. */
    public QuadBuffer blockRotateX(float xDegrees) {
        translate(0.5f, 0.5f, 0.5f);
        rotateX(-xDegrees);
        translate(-0.5f, -0.5f, -0.5f);
        return this;
    }

    /** Rotates the pose about the block centre so geometry built for DOWN lands on the given face. */
    public QuadBuffer mount(Direction face) {
        translate(0.5f, 0.5f, 0.5f);
        switch (face) {
            // Each case turns the DOWN face (y = 0) onto the named face. For example, UP flips the
            // geometry 180 degrees about X, so y = 0 maps to y = 1.
            case UP -> rotateX(180);
            case DOWN -> {}
            case NORTH -> rotateX(90);
            case SOUTH -> rotateX(-90);
            case WEST -> rotateZ(-90);
            case EAST -> rotateZ(90);
        }
        translate(-0.5f, -0.5f, -0.5f);
        return this;
    }

    // --- primitives ----------------------------------------------------------------------

    /**
     * Quad from four corners with explicit per-corner sprite-relative UVs, transformed by the
     * current pose.
     */
    public void quad(Mode mode, TextureAtlasSprite sprite, float[] xyz12, float[] uv8, int argb, int light) {
        Batch b = batches[mode.ordinal()];
        // Growth must happen before the write offsets are computed, because ensure may replace the
        // arrays.
        b.ensure();
        int f = b.quads * 4 * FLOATS;
        int i = b.quads * 4 * INTS;
        for (int c = 0; c < 4; c++) {
            tmp.set(xyz12[c * 3], xyz12[c * 3 + 1], xyz12[c * 3 + 2]);
            pose.transformPosition(tmp);
            b.f[f++] = tmp.x;
            b.f[f++] = tmp.y;
            b.f[f++] = tmp.z;
            // The UVs in uv8 are sprite-relative (0..1) and are mapped into the sprite's atlas
            // region here.
            b.f[f++] = sprite.getU(uv8[c * 2]);
            b.f[f++] = sprite.getV(uv8[c * 2 + 1]);
            b.i[i++] = argb;
            b.i[i++] = light;
        }
        b.quads++;
    }

    /**
     * Quad from 20 packed floats at {@code offset} ({@code x y z u v} per corner), copied as is:
     * no pose transform, and the UVs are taken as atlas coordinates.
     */
    public void rawQuad(Mode mode, float[] xyzuv, int offset, int argb, int light) {
        Batch b = batches[mode.ordinal()];
        b.ensure();
        int f = b.quads * 4 * FLOATS;
        int i = b.quads * 4 * INTS;
        // Exactly 20 floats are copied from offset, so the caller's array needs offset + 20
        // entries.
        System.arraycopy(xyzuv, offset, b.f, f, 4 * FLOATS);
        for (int c = 0; c < 4; c++) {
            b.i[i++] = argb;
            b.i[i++] = light;
        }
        b.quads++;
    }

    /** Axis-aligned rect in the plane {@code z} (pre-transform), for flat faces. */
    public void rectZ(Mode mode, TextureAtlasSprite sprite, float x0, float y0, float x1, float y1, float z,
                      float u0, float v0, float u1, float v1, int argb, int light, boolean doubleSided) {
        quad(mode, sprite, new float[]{x0, y0, z, x1, y0, z, x1, y1, z, x0, y1, z},
                new float[]{u0, v1, u1, v1, u1, v0, u0, v0}, argb, light);
        if (doubleSided) {
            // The back face reverses the winding by swapping x0 and x1, so its derived normal
            // points the other way, and the U values swap with it so the image is not mirrored.
            quad(mode, sprite, new float[]{x1, y0, z, x0, y0, z, x0, y1, z, x1, y1, z},
                    new float[]{u1, v1, u0, v1, u0, v0, u1, v0}, argb, light);
        }
    }

    /** Axis-aligned rect in the plane {@code y} (pre-transform), for horizontal faces. */
    public void rectY(Mode mode, TextureAtlasSprite sprite, float x0, float z0, float x1, float z1, float y,
                      float u0, float v0, float u1, float v1, int argb, int light, boolean doubleSided) {
        quad(mode, sprite, new float[]{x0, y, z1, x1, y, z1, x1, y, z0, x0, y, z0},
                new float[]{u0, v1, u1, v1, u1, v0, u0, v0}, argb, light);
        if (doubleSided) {
            // The reversed corner order flips the derived normal, which makes the underside
            // visible.
            quad(mode, sprite, new float[]{x0, y, z0, x1, y, z0, x1, y, z1, x0, y, z1},
                    new float[]{u0, v0, u1, v0, u1, v1, u0, v1}, argb, light);
        }
    }

    /** Vertical panel in the plane {@code z}: horizontal extent (xL..xR), vertical (yB..yT). */
    public void panelZ(Mode mode, TextureAtlasSprite sprite, float xL, float xR, float yB, float yT, float z,
                       float uL, float uR, float vT, float vB, int argb, int light) {
        quad(mode, sprite, new float[]{xL, yB, z, xR, yB, z, xR, yT, z, xL, yT, z},
                new float[]{uL, vB, uR, vB, uR, vT, uL, vT}, argb, light);
    }

    /** Vertical panel in the plane {@code x}: horizontal extent (zL..zR), vertical (yB..yT). */
    public void panelX(Mode mode, TextureAtlasSprite sprite, float zL, float zR, float yB, float yT, float x,
                       float uL, float uR, float vT, float vB, int argb, int light) {
        quad(mode, sprite, new float[]{x, yB, zL, x, yB, zR, x, yT, zR, x, yT, zL},
                new float[]{uL, vB, uR, vB, uR, vT, uL, vT}, argb, light);
    }

    /** Axis-aligned box: six faces, front and back from {@code front}, the sides from {@code edge}. */
    public void box(Mode mode, TextureAtlasSprite front, TextureAtlasSprite edge,
                    float x0, float y0, float z0, float x1, float y1, float z1,
                    float fu0, float fv0, float fu1, float fv1, int argb, int light) {
        // front (+z), back (-z), top, bottom, right, left
        rectZ(mode, front, x0, y0, x1, y1, z1, fu0, fv0, fu1, fv1, argb, light, false);
        // The back face (z0) uses reversed winding so its normal faces -z.
        quad(mode, front, new float[]{x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0},
                new float[]{fu0, fv1, fu1, fv1, fu1, fv0, fu0, fv0}, argb, light);
        float e0 = 0.25f, e1 = 0.75f; // side faces sample only the interior of the edge sprite
        quad(mode, edge, new float[]{x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0},
                new float[]{e0, e1, e1, e1, e1, e0, e0, e0}, argb, light); // top
        quad(mode, edge, new float[]{x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1},
                new float[]{e0, e1, e1, e1, e1, e0, e0, e0}, argb, light); // bottom
        quad(mode, edge, new float[]{x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1},
                new float[]{e0, e1, e1, e1, e1, e0, e0, e0}, argb, light); // right
        quad(mode, edge, new float[]{x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                new float[]{e0, e1, e1, e1, e1, e0, e0, e0}, argb, light); // left
    }

    // --- emission ------------------------------------------------------------------------

    /** Emits one batch. Normals are derived per quad from its corners. */
    public void emit(PoseStack.Pose out, VertexConsumer consumer, Mode mode) {
        Batch b = batches[mode.ordinal()];
        for (int q = 0; q < b.quads; q++) {
            int f = q * 4 * FLOATS;
            int i = q * 4 * INTS;
            // normal from the edge vectors of corners 0,1,2; degenerate quads fall back to +y
            float ax = b.f[f + FLOATS] - b.f[f], ay = b.f[f + FLOATS + 1] - b.f[f + 1], az = b.f[f + FLOATS + 2] - b.f[f + 2];
            float bx = b.f[f + 2 * FLOATS] - b.f[f], by = b.f[f + 2 * FLOATS + 1] - b.f[f + 1], bz = b.f[f + 2 * FLOATS + 2] - b.f[f + 2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 1e-6f) {
                nx /= len;
                ny /= len;
                nz /= len;
            } else {
                // nx and nz are already zero here, because the cross product is near zero, so the
                // fallback normal is exactly (0, 1, 0).
                ny = 1;
            }
            for (int c = 0; c < 4; c++) {
                int k = f + c * FLOATS;
                int m = i + c * INTS;
                consumer.addVertex(out, b.f[k], b.f[k + 1], b.f[k + 2])
                        .setColor(b.i[m])
                        .setUv(b.f[k + 3], b.f[k + 4])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(b.i[m + 1])
                        .setNormal(out, nx, ny, nz);
            }
        }
    }

    private static final class Batch {
        /**
         * Initial room for 256 vertices, which is 64 quads.
         */
        float[] f = new float[256 * FLOATS];
        int[] i = new int[256 * INTS];
        int quads;

        void ensure() {
            // The capacity check uses f only. f and i are doubled together, so their capacities
            // always match: 256*5 and 256*2 become 512*5 and 512*2.
            if ((quads + 1) * 4 * FLOATS > f.length) {
                f = Arrays.copyOf(f, f.length * 2);
                i = Arrays.copyOf(i, i.length * 2);
            }
        }
    }
}
