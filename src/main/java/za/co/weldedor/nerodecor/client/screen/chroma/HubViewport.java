/*
 * Holds the editor's 3D viewport: a bound model with its cell bounds, a screen rectangle, a Y
 * slice, hover and marked cells, and an orbit camera. Input methods change this state and set the
 * dirty flag rather than drawing, and draw rebuilds the grid and block rectangle lists only when
 * that flag is set. GUI coordinates are multiplied by scale before they reach the camera, and draw
 * pushes a 1/scale transform so the camera-pixel rectangles land back in GUI units. Until bind is
 * called, draw paints only the background and pick finds nothing.
 */
package za.co.weldedor.nerodecor.client.screen.chroma;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.editor.EditorModel;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;
import za.co.weldedor.nerodecor.chroma.editor.OrbitCamera;
import za.co.weldedor.nerodecor.chroma.editor.RectList;
import za.co.weldedor.nerodecor.chroma.editor.ViewportRaster;
import za.co.weldedor.nerodecor.chroma.editor.VoxelPicker;

/**
 * The editor viewport: rasterises an {@link OrbitCamera} view of the model into retained
 * rectangles through {@link ViewportRaster}. Orbit, pan and zoom; a Y slice cuts the
 * volume for seeing inside it.
 */
final class HubViewport {
    final OrbitCamera camera = new OrbitCamera();
    private final RectList blocks = new RectList(120_000);
    private final RectList grid = new RectList(40_000);
    private EditorModel model;
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;
    private int sliceY;
    private int x;
    private int y;
    private int w;
    private int h;
    private double scale = 1;
    private boolean dirty = true;
    private boolean lod;
    /**
     * Integer.MIN_VALUE means no cell is hovered, the same value pick returns on a miss.
     */
    private int hover = Integer.MIN_VALUE;
    /**
     * Packed relative positions handed to the raster for highlighting.
     */
    private final Set<Integer> marks = new HashSet<>();

    void bind(EditorModel model, HubDetail detail, boolean reframe) {
        this.model = model;
        // Bounds are inclusive and centred on zero: size 5 gives -2..2, while size 4 gives -2..1,
        // so the extra cell of an even size falls on the negative side.
        minX = -(detail.sizeX() / 2);
        maxX = detail.sizeX() - 1 - detail.sizeX() / 2;
        minY = -(detail.sizeY() / 2);
        maxY = detail.sizeY() - 1 - detail.sizeY() / 2;
        minZ = -(detail.sizeZ() / 2);
        maxZ = detail.sizeZ() - 1 - detail.sizeZ() / 2;
        if (reframe) {
            // A reframe resets the slice to the top so the whole volume shows; the clamp below
            // keeps a retained slice inside the new bounds when the volume shrinks.
            sliceY = maxY;
            frame();
        }
        sliceY = Math.max(minY, Math.min(maxY, sliceY));
        invalidate();
    }

    void frame() {
        if (model == null || model.blockCount() == 0) {
            // With nothing to frame, the whole volume is used; each upper bound gets 1 so the box
            // covers the far face of the last cell.
            camera.frame(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        } else {
            // Bounding box of the occupied cells, starting from opposite extremes; the loop runs
            // at least once because blockCount is non-zero here.
            int x0 = Integer.MAX_VALUE;
            int y0 = Integer.MAX_VALUE;
            int z0 = Integer.MAX_VALUE;
            int x1 = Integer.MIN_VALUE;
            int y1 = Integer.MIN_VALUE;
            int z1 = Integer.MIN_VALUE;
            for (int i = 0; i < model.blockCount(); i++) {
                int rel = model.offset(i);
                x0 = Math.min(x0, RelativePos.x(rel));
                y0 = Math.min(y0, RelativePos.y(rel));
                z0 = Math.min(z0, RelativePos.z(rel));
                x1 = Math.max(x1, RelativePos.x(rel));
                y1 = Math.max(y1, RelativePos.y(rel));
                z1 = Math.max(z1, RelativePos.z(rel));
            }
            camera.frame(x0, y0, z0, x1 + 1.0, y1 + 1.0, z1 + 1.0);
        }
        invalidate();
    }

    /** Lays out the viewport; re-sizes the raster only when the size or scale changes. */
    void layout(int x, int y, int w, int h, double scale) {
        // Compared before the fields are overwritten; a move alone needs no re-raster because draw
        // re-applies x and y every frame.
        boolean resized = w != this.w || h != this.h || scale != this.scale;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.scale = scale;
        if (resized) {
            // The camera works in physical pixels, so a 200-wide viewport at scale 1.5 becomes
            // 300.
            camera.setViewport((int) Math.round(w * scale), (int) Math.round(h * scale));
            invalidate();
        }
    }

    void invalidate() {
        dirty = true;
    }

    boolean contains(double mx, double my) {
        // Half-open, so x + w itself lies outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    int x() {
        return x;
    }

    int y() {
        return y;
    }

    int width() {
        return w;
    }

    int height() {
        return h;
    }

    boolean lod() {
        return lod;
    }

    int sliceY() {
        return sliceY;
    }

    int minY() {
        return minY;
    }

    int maxY() {
        return maxY;
    }

    void setSlice(int y) {
        // Clamped to the volume, and only a real change forces a re-raster.
        int next = Math.max(minY, Math.min(maxY, y));
        if (next != sliceY) {
            sliceY = next;
            invalidate();
        }
    }

    Set<Integer> marks() {
        return marks;
    }

    void setMarks(Set<Integer> next) {
        marks.clear();
        marks.addAll(next);
        invalidate();
    }

    int hover() {
        return hover;
    }

    /** Hover pick from a mouse position; only re-rasters something when it changes. */
    void updateHover(double mx, double my) {
        // Leaving the viewport clears the hover.
        int next = contains(mx, my) ? pick(mx, my) : Integer.MIN_VALUE;
        if (next != hover) {
            hover = next;
            invalidate();
        }
    }

    /** The relative cell under a mouse position, or {@link Integer#MIN_VALUE}. */
    int pick(double mx, double my) {
        if (model == null) {
            return Integer.MIN_VALUE;
        }
        // Mouse position made viewport-local, then scaled to camera pixels.
        OrbitCamera.Ray ray = camera.ray((mx - x) * scale, (my - y) * scale);
        // The top bound is capped at the slice so cells cut away above it cannot be picked.
        VoxelPicker.Hit hit = VoxelPicker.pick(ray, minX, minY, minZ, maxX, Math.min(maxY, sliceY), maxZ,
                (cx, cy, cz) -> model.contains(cx, cy, cz));
        return hit == null ? Integer.MIN_VALUE : RelativePos.pack(hit.x(), hit.y(), hit.z());
    }

    void orbit(double dx, double dy) {
        camera.orbit(dx * scale, dy * scale);
        invalidate();
    }

    void pan(double dx, double dy) {
        camera.pan(dx * scale, dy * scale);
        invalidate();
    }

    void zoom(double notches) {
        camera.zoom(notches);
        invalidate();
    }

    void draw(GuiGraphicsExtractor g) {
        // The background is painted every frame, even with no model bound.
        g.fillGradient(x, y, x + w, y + h, 0xFF0B1528, 0xFF04060D);
        if (model == null) {
            return;
        }
        if (dirty) {
            grid.clear();
            ViewportRaster.volume(camera, minX, minY, minZ, maxX, maxY, maxZ, grid);
            // Records the raster's return value, which lod() reports.
            lod = ViewportRaster.render(model, camera, sliceY, marks, hover, blocks);
            dirty = false;
        }
        g.enableScissor(x, y, x + w, y + h);
        // Rectangles are in camera pixels; 1/scale maps them back to GUI units, and the scissor
        // clips in GUI units.
        HubScreenBase.pushPixels(g, x, y, (float) (1.0 / scale));
        // The grid is filled first so blocks paint over it.
        for (int i = 0; i < grid.size(); i++) {
            g.fill(grid.x0(i), grid.y0(i), grid.x1(i), grid.y1(i), grid.argb(i));
        }
        for (int i = 0; i < blocks.size(); i++) {
            g.fill(blocks.x0(i), blocks.y0(i), blocks.x1(i), blocks.y1(i), blocks.argb(i));
        }
        HubScreenBase.popPixels(g);
        g.disableScissor();
    }
}
