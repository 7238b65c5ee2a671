package za.co.weldedor.nerodecor.chroma.editor;

/**
 * Orbit camera for the editor's 3-D view. This class owns the camera state
 * and exposes the projection used for drawing and for picking, so a block,
 * a gizmo handle and a cursor ray are always consistent.
 *
 * <p>Y-up world. Pitch is clamped just short of vertical so the orbit never
 * flips over the top.
 */
public final class OrbitCamera {
    /** Pitch bounds keep the eye off the pole (near-vertical view is unusable). */
    public static final double MIN_PITCH = -1.5;

    /**
     * Clamping to ±1.5 rad (about ±86°) keeps cos(pitch) above zero, so forward always has a
     * horizontal part and the right vector built from it never collapses.
     */
    public static final double MAX_PITCH = 1.5;
    public static final double MIN_DISTANCE = 2;
    public static final double MAX_DISTANCE = 256;
    /** Near-plane: anything closer is not projected (avoids the singular blow-up). */
    private static final double NEAR = 0.05;

    private double targetX;
    private double targetY;
    private double targetZ;
    /**
     * Default view is 35° round and 30° up at 24 blocks, so a fresh camera looks at the origin
     * from above and to one side.
     */
    private double yaw = Math.toRadians(35);
    private double pitch = Math.toRadians(30);
    private double distance = 24;
    private double fovY = Math.toRadians(50);

    /**
     * The viewport starts at 1×1, not 0, so focal and the half-size centre are finite before
     * setViewport is called.
     */
    private int width = 1;
    private int height = 1;

    // Derived each update(): eye + an orthonormal basis + focal length in pixels.
    private double ex, ey, ez;
    private final double[] forward = new double[3];
    private final double[] right = new double[3];
    private final double[] up = new double[3];
    private double focal;

    public OrbitCamera() {
        update();
    }

    /** Pixel ray, world-space. */
    public record Ray(double ox, double oy, double oz, double dx, double dy, double dz) {
    }

    /** Screen-space result of projecting a world point. */
    public record Projected(double x, double y, double depth) {
    }

    public void setViewport(int w, int h) {
        // A zero or negative size is raised to one pixel, which keeps focal positive and the
        // divisions in pan and ray finite.
        width = Math.max(1, w);
        height = Math.max(1, h);
        update();
    }

    public void setTarget(double x, double y, double z) {
        targetX = x;
        targetY = y;
        targetZ = z;
        update();
    }

    /** Frame an AABB: target its centre and pull back so it fits the vertical field. */
    public void frame(double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        setTarget((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
        // Radius is half the box diagonal; a 10×10×10 box gives sqrt(300)/2 ≈ 8.66, and with a 50°
        // field that is 8.66 / sin 25° × 1.05 ≈ 21.5.
        double radius = Math.sqrt((maxX - minX) * (maxX - minX)
                + (maxY - minY) * (maxY - minY)
                + (maxZ - minZ) * (maxZ - minZ)) / 2;
        // Vertical-fit distance, with 5 % breathing room so a face is not on the edge.
        distance = clamp(radius / Math.sin(fovY / 2) * 1.05, MIN_DISTANCE, MAX_DISTANCE);
        update();
    }

    /** Orbit by a drag delta in pixels. */
    public void orbit(double dxPixels, double dyPixels) {
        // Both drag axes turn 0.012 rad per pixel, so a 100-pixel drag turns about 69°. Yaw is
        // left unbounded because sin and cos wrap it.
        yaw -= dxPixels * 0.012;
        pitch = clamp(pitch + dyPixels * 0.012, MIN_PITCH, MAX_PITCH);
        update();
    }

    /** Pan the target in the camera plane by a drag delta in pixels. */
    public void pan(double dxPixels, double dyPixels) {
        // One pixel of drag is 1/focal × distance of world travel at the target.
        double scale = distance / focal;
        // Right is negated so the scene follows the cursor; up is added because screen y grows
        // downward.
        targetX += (-right[0] * dxPixels + up[0] * dyPixels) * scale;
        targetY += (-right[1] * dxPixels + up[1] * dyPixels) * scale;
        targetZ += (-right[2] * dxPixels + up[2] * dyPixels) * scale;
        update();
    }

    public void zoom(double notches) {
        // Each notch scales the distance by 0.88, so zooming is the same relative change at any
        // range; negative notches zoom out.
        distance = clamp(distance * Math.pow(0.88, notches), MIN_DISTANCE, MAX_DISTANCE);
        update();
    }

    public double yaw() {
        return yaw;
    }

    public double pitch() {
        return pitch;
    }

    public double distance() {
        return distance;
    }

    public double eyeX() {
        return ex;
    }

    public double eyeY() {
        return ey;
    }

    public double eyeZ() {
        return ez;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * This must run after any change to the target, angles, distance or viewport, because project,
     * ray, pan and depth all read the cached eye, basis and focal.
     */
    private void update() {
        double cp = Math.cos(pitch);
        ex = targetX + distance * cp * Math.sin(yaw);
        ey = targetY + distance * Math.sin(pitch);
        ez = targetZ + distance * cp * Math.cos(yaw);

        // forward = target - eye.
        forward[0] = targetX - ex;
        forward[1] = targetY - ey;
        forward[2] = targetZ - ez;
        normalise(forward);
        // right = forward × worldUp, with worldUp = +Y (never parallel to a non-vertical view).
        right[0] = -forward[2];
        right[1] = 0;
        right[2] = forward[0];
        normalise(right);
        // up = right × forward.
        up[0] = right[1] * forward[2] - right[2] * forward[1];
        up[1] = right[2] * forward[0] - right[0] * forward[2];
        up[2] = right[0] * forward[1] - right[1] * forward[0];

        // Focal is the distance in pixels from the eye to the image plane. With a 600 px viewport
        // and a 50° field it is 300 / tan 25° ≈ 643.
        focal = (height / 2.0) / Math.tan(fovY / 2);
    }

    /** Camera-space depth (+z forward) of a world point. */
    public double depth(double x, double y, double z) {
        return (x - ex) * forward[0] + (y - ey) * forward[1] + (z - ez) * forward[2];
    }

    /**
     * Projects a world point to screen pixels and camera-space depth, or
     * {@code null} behind the near plane.
     */
    public Projected project(double x, double y, double z) {
        double dx = x - ex, dy = y - ey, dz = z - ez;
        double zc = dx * forward[0] + dy * forward[1] + dz * forward[2];
        // Points nearer than NEAR or behind the eye are rejected, because dividing by a tiny or
        // negative zc would put them far off screen or mirror them.
        if (zc < NEAR) {
            return null;
        }
        double xc = dx * right[0] + dy * right[1] + dz * right[2];
        double yc = dx * up[0] + dy * up[1] + dz * up[2];
        return new Projected(
                width / 2.0 + (xc / zc) * focal,
                height / 2.0 - (yc / zc) * focal,
                zc);
    }

    /**
     * Allocation-free variant: writes {@code [x, y, depth]} into {@code out}
     * and returns {@code true}, or returns {@code false} behind the near plane.
     */
    public boolean project(double x, double y, double z, double[] out) {
        // This keeps the same maths and near-plane test as the record overload so that drawing and
        // picking agree. out must hold at least three elements.
        double dx = x - ex, dy = y - ey, dz = z - ez;
        double zc = dx * forward[0] + dy * forward[1] + dz * forward[2];
        if (zc < NEAR) {
            return false;
        }
        double xc = dx * right[0] + dy * right[1] + dz * right[2];
        double yc = dx * up[0] + dy * up[1] + dz * up[2];
        out[0] = width / 2.0 + (xc / zc) * focal;
        out[1] = height / 2.0 - (yc / zc) * focal;
        out[2] = zc;
        return true;
    }

    /** Pixels per world block at a given depth. */
    public double pixelsPerBlock(double depth) {
        // A non-positive depth gives 0 rather than a negative or infinite scale.
        return depth <= 0 ? 0 : focal / depth;
    }

    /** Builds the world-space ray through a screen pixel. */
    public Ray ray(double px, double py) {
        // Ray-space coordinates on the image plane, in units of focal length.
        double sx = (px - width / 2.0) / focal;
        // This inverts project's screen mapping, so a pixel produced by project casts a ray back
        // through the same world point.
        double sy = (height / 2.0 - py) / focal;
        double[] d = {
            forward[0] + right[0] * sx + up[0] * sy,
            forward[1] + right[1] * sx + up[1] * sy,
            forward[2] + right[2] * sx + up[2] * sy
        };
        normalise(d);
        return new Ray(ex, ey, ez, d[0], d[1], d[2]);
    }

    private static void normalise(double[] v) {
        double len = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A near-zero vector is left unchanged rather than divided into NaN.
        if (len > 1e-12) {
            v[0] /= len;
            v[1] /= len;
            v[2] /= len;
        }
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
