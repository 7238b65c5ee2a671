package za.co.weldedor.nerodecor.chroma.editor;

/**
 * Finds the first filled cell along an {@link OrbitCamera} pick ray.
 *
 * <p>Cells are unit cubes {@code [c, c+1)} inside an inclusive cell box, as the viewport draws
 * them. The ray is clipped to the box and then walked one cell boundary at a time (a 3-D DDA), so
 * every cell it passes through is visited in order and none is skipped.
 */
public final class VoxelPicker {

    /** Whether a cell is filled. */
    @FunctionalInterface
    public interface Cells {
        boolean filled(int x, int y, int z);
    }

    public record Hit(int x, int y, int z) {
    }

    private VoxelPicker() {
    }

    /** The nearest filled cell in the box the ray meets, or null for a miss. */
    public static Hit pick(OrbitCamera.Ray ray, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                           Cells cells) {
        double[] o = {ray.ox(), ray.oy(), ray.oz()};
        double[] d = {ray.dx(), ray.dy(), ray.dz()};
        int[] lo = {minX, minY, minZ};
        // The upper bounds are exclusive, since cell c spans [c, c+1).
        int[] hi = {maxX + 1, maxY + 1, maxZ + 1};
        // Slab test: the ray's entry and exit parameters for the box; a ray starting inside enters
        // at 0.
        double tIn = 0;
        double tOut = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            // An inverted box holds no cells.
            if (lo[a] >= hi[a]) return null;
            if (d[a] == 0) {
                // A ray parallel to this axis can only hit the box if its origin already lies
                // inside the slab.
                if (o[a] < lo[a] || o[a] >= hi[a]) return null;
                continue;
            }
            double t0 = (lo[a] - o[a]) / d[a];
            double t1 = (hi[a] - o[a]) / d[a];
            tIn = Math.max(tIn, Math.min(t0, t1));
            tOut = Math.min(tOut, Math.max(t0, t1));
        }
        if (tIn > tOut) return null;

        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int a = 0; a < 3; a++) {
            double p = o[a] + d[a] * tIn;
            // Going down, a point exactly on a boundary belongs to the cell below it.
            int c = d[a] < 0 ? (int) Math.ceil(p) - 1 : (int) Math.floor(p);
            // The clamp guards against rounding that would put the entry point one cell outside
            // the box.
            cell[a] = Math.max(lo[a], Math.min(hi[a] - 1, c));
            step[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            // next is the ray parameter at which it crosses this axis's next cell boundary.
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : (cell[a] + (step[a] > 0 ? 1 : 0) - o[a]) / d[a];
            // delta is the parameter distance between successive boundaries on this axis; for
            // example, a component of 0.5 gives 2.
            delta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[a]);
        }
        while (true) {
            if (cells.filled(cell[0], cell[1], cell[2])) return new Hit(cell[0], cell[1], cell[2]);
            // Cross the nearest cell boundary next.
            int a = next[0] <= next[1] ? (next[0] <= next[2] ? 0 : 2) : (next[1] <= next[2] ? 1 : 2);
            cell[a] += step[a];
            // A ray with no motion on the chosen axis cannot advance, so the walk ends as a miss.
            if (step[a] == 0 || cell[a] < lo[a] || cell[a] >= hi[a]) return null;
            next[a] += delta[a];
        }
    }
}
