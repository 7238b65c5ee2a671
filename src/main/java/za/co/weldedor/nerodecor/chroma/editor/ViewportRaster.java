package za.co.weldedor.nerodecor.chroma.editor;

import java.util.Arrays;
import java.util.Set;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.RelativePos;

/**
 * Renders the edit preview as a list of screen-space rectangles.
 *
 * Two strategies, one output list:
 *
 * - Detail mode (visible cells <= {@link #LOD_THRESHOLD}): shaded cube
 *   faces, painter's-sorted by projected depth. Backface culling runs
 *   against the centre of each cell face.
 *
 * - LOD mode (large designs): one filled rectangle per cube, z-sorted.
 */
public final class ViewportRaster {

    /** Above this many visible cells, fall back to the filled-rect LOD. */
    public static final int LOD_THRESHOLD = 2000;
    /** Cap on rects per frame. */
    public static final int MAX_RECTS = 120_000;

    /** Region-volume floor gridline colour. */
    public static final int GRID_ARGB = 0x5522E8FF;
    /** Region-volume wireframe colour. */
    public static final int BOUNDS_ARGB = 0x998A5CFF;
    /** Placement-hover outline colour. */
    public static final int HOVER_ARGB = 0xFFFFFFFF;
    /** RGB of the highlight mixed over a selected block's colour. */
    public static final int SELECT_RGB = 0x22E8FF;

    /** Fill colour for empty space, opaque ARGB. */
    public static final int EMPTY_ARGB = 0xFF3A4152;

    /** Per-face brightness, indexed like {@link #DIRS}: +X, -X, +Y, -Y, +Z, -Z. */
    private static final double[] SHADE = { 0.82, 0.82, 1.0, 0.55, 0.68, 0.68 };

    private static final int[][] DIRS = { {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1} };

    private ViewportRaster() {}

    /** Whether the visible (y <= sliceY) cell count calls for the LOD path. */
    public static boolean useLod(int visible) {
        return visible > LOD_THRESHOLD;
    }

    /** Number of cells with y <= sliceY — drives LOD selection and readouts. */
    public static int visibleCount(EditorModel model, int sliceY) {
        int n = 0;
        for (int i = 0; i < model.blockCount(); i++) {
            if (RelativePos.y(model.offset(i)) <= sliceY) {
                n++;
            }
        }
        return n;
    }

    /**
     * Renders the current model + hover outline into {@code out}. The region
     * volume is drawn separately by {@link #volume}. Returns true if the LOD
     * rect path was used, false if the detailed quad path was used.
     */
    public static boolean render(
            EditorModel model, OrbitCamera camera,
            int sliceY, Set<Integer> selected, int hoverOff, RectList out
    ) {
        out.clear();
        boolean detailed = !useLod(visibleCount(model, sliceY));

        if (detailed) {
            faces(model, camera, sliceY, selected, out);
        } else {
            cubes(model, camera, sliceY, selected, out);
        }

        // Integer.MIN_VALUE means "no hover". The outline is drawn only over an existing block,
        // and after the blocks, so it is never painted over.
        if (hoverOff != Integer.MIN_VALUE && model.contains(hoverOff)) {
            cellOutline(camera, RelativePos.x(hoverOff), RelativePos.y(hoverOff), RelativePos.z(hoverOff), HOVER_ARGB, out);
        }
        return !detailed;
    }

    /**
     * Region volume overlay: floor gridlines every 4 blocks plus the
     * bounding box of the inclusive block range.
     */
    public static void volume(
            OrbitCamera camera, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, RectList out
    ) {
        double x0 = minX, x1 = maxX + 1.0;
        double y0 = minY, y1 = maxY + 1.0;
        double z0 = minZ, z1 = maxZ + 1.0;
        // Gridlines run from the min corner in steps of 4 up to the far face at max + 1. If the
        // span is not a multiple of 4, the last line may stop short of the far edge, though the
        // bounding box still closes it.
        for (int x = minX; x <= maxX + 1; x += 4) {
            line(camera, x, y0, z0, x, y0, z1, GRID_ARGB, out);
        }
        for (int z = minZ; z <= maxZ + 1; z += 4) {
            line(camera, x0, y0, z, x1, y0, z, GRID_ARGB, out);
        }
        box(camera, x0, y0, z0, x1, y1, z1, BOUNDS_ARGB, out);
    }

    /* ------------------------------------------------------------- */
    /* Detail mode — shaded quads                                     */
    /* ------------------------------------------------------------- */

    private static void faces(
            EditorModel model, OrbitCamera camera,
            int sliceY, Set<Integer> selected, RectList out
    ) {
        int n = model.blockCount();
        double[] sortDepth = new double[n * 6];
        int[] sortCode = new int[n * 6];
        int count = 0;
        double ex = camera.eyeX(), ey = camera.eyeY(), ez = camera.eyeZ();

        for (int i = 0; i < n; i++) {
            int off = model.offset(i);
            int x = RelativePos.x(off), y = RelativePos.y(off), z = RelativePos.z(off);
            if (y > sliceY) {
                continue;
            }
            for (int d = 0; d < 6; d++) {
                int[] dir = DIRS[d];
                int nx = x + dir[0], ny = y + dir[1], nz = z + dir[2];
                /* Above-slice neighbours are hidden, so they don't hide us. */
                if (ny <= sliceY && model.contains(nx, ny, nz)) {
                    continue;
                }
                /* Face centre: used for backface culling and as sort depth. */
                double tx = x + 0.5 + dir[0] * 0.5;
                double ty = y + 0.5 + dir[1] * 0.5;
                double tz = z + 0.5 + dir[2] * 0.5;
                // Outward face normal dotted with the vector from the face centre to the eye; zero
                // or negative means the face points away or is seen edge-on, so it is culled.
                // Using the face centre rather than the cell centre keeps the test correct for
                // eyes close to the block.
                if ((ex - tx) * dir[0] + (ey - ty) * dir[1] + (ez - tz) * dir[2] <= 0) {
                    continue;
                }
                double depth = camera.depth(tx, ty, tz);
                // Drops faces whose centre is at or behind the camera plane. The same value later
                // sets the sort order and the edge-band size.
                if (depth <= 0) {
                    continue;
                }
                sortDepth[count] = depth;
                // Packs block index and face direction into one int, i * 6 + d, unpacked later by
                // / 6 and % 6. This assumes blockCount() * 6 fits in an int.
                sortCode[count] = i * 6 + d;
                count++;
            }
        }

        /* Painter's order: farthest first. Indirect sort keeps the depth
         * array paired with its face code. */
        Integer[] order = new Integer[count];
        for (int k = 0; k < count; k++) {
            order[k] = k;
        }
        // Compares b before a so larger depths sort first; drawing far faces first lets nearer
        // faces overwrite them without a depth buffer.
        Arrays.sort(order, (a, b) -> Double.compare(sortDepth[b], sortDepth[a]));

        double[][] quad = new double[4][3];
        for (int k = 0; k < count && !out.full(); k++) {
            int code = sortCode[order[k]];
            int i = code / 6, d = code % 6;
            int off = model.offset(i);
            int x = RelativePos.x(off), y = RelativePos.y(off), z = RelativePos.z(off);
            /* A face is either fully in front of the camera or wholly
             * skipped — no plane clipping. */
            if (!corners(camera, x, y, z, d, quad)) {
                continue;
            }
            int argb = colour(model, off, selected, SHADE[d]);
            /* Faces large enough on screen get an edge band: the full quad in
             * the edge colour, then the inset quad in the face colour. */
            if (camera.pixelsPerBlock(sortDepth[order[k]]) >= EDGE_MIN_PIXELS) {
                fillQuad(quad, camera.width(), camera.height(), edge(argb), out);
                // Reprojects into the same quad array, overwriting the full-face corners already
                // filled with the edge colour. If any inset corner is behind the camera, the face
                // keeps only the edge-coloured fill.
                if (!corners(camera, x, y, z, d, quad, EDGE_INSET)) {
                    continue;
                }
            }
            fillQuad(quad, camera.width(), camera.height(), argb, out);
        }
    }

    /** Projects the 4 corners of face {@code d} of block (x,y,z); false if any behind camera. */
    static boolean corners(OrbitCamera camera, int x, int y, int z, int d, double[][] quad) {
        return corners(camera, x, y, z, d, quad, 0);
    }

    /**
     * Face corners in winding order, pulled in by {@code inset} (a fraction
     * of the face) on every side when {@code inset} > 0.
     */
    static boolean corners(OrbitCamera camera, int x, int y, int z, int d, double[][] quad, double inset) {
        int axis = d / 2;
        boolean positive = (d % 2 == 0);
        double[] base = { x, y, z };
        double plane = base[axis] + (positive ? 1.0 : 0.0);
        int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
        double lo = inset, hi = 1.0 - inset;
        double[][] uv = { {lo, lo}, {hi, lo}, {hi, hi}, {lo, hi} };
        double[] c = new double[3];
        for (int k = 0; k < 4; k++) {
            c[axis] = plane;
            c[a1] = base[a1] + uv[k][0];
            c[a2] = base[a2] + uv[k][1];
            if (!camera.project(c[0], c[1], c[2], quad[k])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scanline-fills a convex screen quad as per-row runs merged vertically —
     * one rect per span, not one per row.
     */
    static void fillQuad(double[][] quad, int width, int height, int argb, RectList out) {
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] p : quad) {
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        // Rows are sampled at pixel centres (row + 0.5), so the first row is the smallest integer
        // whose centre is at or below minY, clamped to the top of the screen.
        int rowStart = Math.max(0, (int) Math.ceil(minY - 0.5));
        int rowEnd = Math.min(height - 1, (int) Math.floor(maxY - 0.5));

        int runX0 = 0, runX1 = 0, runY0 = -1, runY1 = -1;
        for (int row = rowStart; row <= rowEnd; row++) {
            double yc = row + 0.5;
            double xl = Double.MAX_VALUE, xr = -Double.MAX_VALUE;
            for (int e = 0; e < quad.length; e++) {
                double[] p = quad[e];
                double[] q = quad[(e + 1) % quad.length];
                // Half-open crossing test, inclusive at the lower endpoint and exclusive at the
                // upper. A vertex lying exactly on the scanline is counted once, and horizontal
                // edges never divide by zero.
                if ((p[1] <= yc && q[1] > yc) || (q[1] <= yc && p[1] > yc)) {
                    double t = (yc - p[1]) / (q[1] - p[1]);
                    double xi = p[0] + t * (q[0] - p[0]);
                    xl = Math.min(xl, xi);
                    xr = Math.max(xr, xi);
                }
            }
            // Nothing crossed this row, which happens when the row lies outside the quad's span
            // after clamping.
            if (xl > xr) {
                continue;
            }
            int x0 = Math.max(0, (int) Math.round(xl));
            int x1 = Math.min(width, (int) Math.round(xr));
            if (x1 <= x0) {
                continue;
            }
            // Merges with the open run only if this row continues it directly, row == runY1, with
            // identical clamped x bounds. For example, a screen-aligned 10x8 quad gives one rect
            // instead of eight.
            if (runY0 >= 0 && x0 == runX0 && x1 == runX1 && row == runY1) {
                runY1 = row + 1;
            } else {
                if (runY0 >= 0) {
                    out.add(runX0, runY0, runX1, runY1, argb);
                }
                runX0 = x0;
                runX1 = x1;
                runY0 = row;
                runY1 = row + 1;
            }
        }
        if (runY0 >= 0) {
            out.add(runX0, runY0, runX1, runY1, argb);
        }
    }

    /** A face at least this many pixels per block draws its edge band. */
    static final double EDGE_MIN_PIXELS = 5.0;
    /** Inset of the edge band as a fraction of the face. */
    static final double EDGE_INSET = 0.07;

    /* ------------------------------------------------------------- */
    /* LOD mode — filled rects                                        */
    /* ------------------------------------------------------------- */

    private static void cubes(
            EditorModel model, OrbitCamera camera,
            int sliceY, Set<Integer> selected, RectList out
    ) {
        int n = model.blockCount();
        double[] xs = new double[n];
        double[] ys = new double[n];
        double[] depths = new double[n];
        Integer[] order = new Integer[n];
        int visible = 0;
        double[] p = new double[3];
        for (int i = 0; i < n; i++) {
            int off = model.offset(i);
            if (RelativePos.y(off) > sliceY) {
                continue;
            }
            if (camera.project(RelativePos.x(off) + 0.5, RelativePos.y(off) + 0.5, RelativePos.z(off) + 0.5, p)) {
                xs[i] = p[0];
                ys[i] = p[1];
                depths[i] = p[2];
                order[visible++] = i;
            }
        }
        // Only the first visible slots of order are filled, so the sort is limited to that range;
        // later slots stay null.
        Arrays.sort(order, 0, visible, (a, b) -> Double.compare(depths[b], depths[a]));

        int w = camera.width(), h = camera.height();
        for (int k = 0; k < visible && !out.full(); k++) {
            int i = order[k];
            // The rectangle is slightly larger than a block, 0.55 rather than 0.5 of
            // pixelsPerBlock on each side, so neighbours overlap with no gaps. It is never smaller
            // than one pixel across.
            double half = Math.max(0.5, camera.pixelsPerBlock(depths[i]) * 0.55);
            int x0 = Math.max(0, (int) Math.round(xs[i] - half));
            int y0 = Math.max(0, (int) Math.round(ys[i] - half));
            int x1 = Math.min(w, (int) Math.round(xs[i] + half));
            int y1 = Math.min(h, (int) Math.round(ys[i] + half));
            int argb = colour(model, model.offset(i), selected, 0.9);
            /* Cubes big enough on screen draw a one-pixel edge rim. */
            if (x1 - x0 >= 4 && y1 - y0 >= 4) {
                out.add(x0, y0, x1, y1, edge(argb));
                out.add(x0 + 1, y0 + 1, x1 - 1, y1 - 1, argb);
            } else {
                out.add(x0, y0, x1, y1, argb);
            }
        }
    }

    /* ------------------------------------------------------------- */
    /* Wireframe                                                      */
    /* ------------------------------------------------------------- */

    private static void cellOutline(OrbitCamera camera, int x, int y, int z, int argb, RectList out) {
        // Inflates the outline by 0.02 blocks so it sits just outside the cube faces instead of on
        // them.
        double m = 0.02;
        box(camera, x - m, y - m, z - m, x + 1 + m, y + 1 + m, z + 1 + m, argb, out);
    }

    private static void box(
            OrbitCamera camera, double x0, double y0, double z0, double x1, double y1, double z1,
            int argb, RectList out
    ) {
        /* 12 edges, each rasterized as a line. */
        line(camera, x0, y0, z0, x1, y0, z0, argb, out);
        line(camera, x0, y1, z0, x1, y1, z0, argb, out);
        line(camera, x0, y0, z1, x1, y0, z1, argb, out);
        line(camera, x0, y1, z1, x1, y1, z1, argb, out);
        line(camera, x0, y0, z0, x0, y1, z0, argb, out);
        line(camera, x1, y0, z0, x1, y1, z0, argb, out);
        line(camera, x0, y0, z1, x0, y1, z1, argb, out);
        line(camera, x1, y0, z1, x1, y1, z1, argb, out);
        line(camera, x0, y0, z0, x0, y0, z1, argb, out);
        line(camera, x1, y0, z0, x1, y0, z1, argb, out);
        line(camera, x0, y1, z0, x0, y1, z1, argb, out);
        line(camera, x1, y1, z0, x1, y1, z1, argb, out);
    }

    /** Coalesces touched pixels into runs along the dominant axis. */
    static void line(OrbitCamera camera, double ax, double ay, double az, double bx, double by, double bz, int argb, RectList out) {
        double[] a = new double[3], b = new double[3];
        if (!camera.project(ax, ay, az, a) || !camera.project(bx, by, bz, b)) {
            return;
        }
        double dx = b[0] - a[0], dy = b[1] - a[1];
        // One step per pixel along the longer screen axis, so consecutive samples move at most one
        // pixel on the major axis.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
        // Skips any line that projects longer than 4096 pixels. This bounds the work when an
        // endpoint lands far off screen near the camera plane.
        if (steps > 4096) {
            return;
        }
        int w = camera.width(), h = camera.height();
        boolean flat = Math.abs(dx) >= Math.abs(dy); // iterate along the longer axis
        // runHi < runLo marks "no open run", so the first emitRun call inside the loop does
        // nothing.
        int runFixed = 0, runLo = 0, runHi = -1;
        for (int s = 0; s <= steps; s++) {
            double t = steps == 0 ? 0 : (double) s / steps;
            int px = (int) Math.floor(a[0] + dx * t);
            int py = (int) Math.floor(a[1] + dy * t);
            if (px < 0 || py < 0 || px >= w || py >= h) {
                continue;
            }
            int major = flat ? px : py;
            int minor = flat ? py : px;
            // Extends the current run only on the same minor coordinate and when the pixel is
            // adjacent to or inside [runLo, runHi]. A change of minor coordinate flushes the run
            // as one rect.
            if (runHi >= runLo && minor == runFixed && major >= runLo - 1 && major <= runHi + 1) {
                runLo = Math.min(runLo, major);
                runHi = Math.max(runHi, major);
            } else {
                emitRun(flat, runFixed, runLo, runHi, argb, out);
                runFixed = minor;
                runLo = major;
                runHi = major;
            }
        }
        emitRun(flat, runFixed, runLo, runHi, argb, out);
    }

    private static void emitRun(boolean flat, int minor, int from, int to, int argb, RectList out) {
        if (to < from) {
            return;
        }
        if (flat) {
            out.add(from, minor, to + 1, minor + 1, argb);
        } else {
            out.add(minor, from, minor + 1, to + 1, argb);
        }
    }

    /* ------------------------------------------------------------- */
    /* Colours                                                        */
    /* ------------------------------------------------------------- */

    /** Map colour if the block has one, else the block's fallback, else a default grey. */
    static int colour(EditorModel model, int off, Set<Integer> selected, double shade) {
        ChromaColor c = model.colourAt(off);
        // -1 stands for "not looked up". A negative fallbackRgb result is treated the same way and
        // falls through to the default grey.
        int fallback = c == null ? model.fallbackRgb(off) : -1;
        int rgb = c != null ? c.rgb() : (fallback >= 0 ? fallback : 0x3A4152);
        if (selected.contains(off)) {
            // Selection is mixed in before shading, so a selected face is still shaded by its
            // direction.
            rgb = mix(rgb, SELECT_RGB, 0.45);
        }
        return 0xFF000000 | shadeRgb(rgb, shade);
    }

    /**
     * Edge colour for a face: a darker shade of it, or for dark faces
     * (luma < 70) a blend toward a light grey so the rim stays visible.
     */
    static int edge(int argb) {
        int rgb = argb & 0xFFFFFF;
        // Integer luma with weights 299/587/114 out of 1000. For example, 0x3A4152 gives (58*299 +
        // 65*587 + 82*114)/1000 = 65, which is below 70 and so takes the lightening branch.
        int luma = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
        return 0xFF000000 | (luma < 70
                ? mix(rgb, 0x8A93A8, 0.35)
                : shadeRgb(rgb, 0.6));
    }

    static int shadeRgb(int rgb, double f) {
        int r = (int) Math.round(((rgb >> 16) & 0xFF) * f);
        int g = (int) Math.round(((rgb >> 8) & 0xFF) * f);
        int b = (int) Math.round((rgb & 0xFF) * f);
        // Clamps to 255 so shade factors above 1.0 cannot carry into the next channel. Factors are
        // never negative here, so no lower clamp is needed.
        return (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    static int mix(int a, int b, double t) {
        int r = (int) Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        // No clamp is applied, because a t in [0,1] keeps each channel within 0..255.
        return (r << 16) | (g << 8) | bl;
    }
}
