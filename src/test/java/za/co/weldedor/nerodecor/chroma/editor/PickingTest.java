/*
 * Checks the editor's picking. Selections.box and Selections.flood run on a small wall held in an
 * EditorModel. VoxelPicker.pick is compared, for every second pixel of an OrbitCamera view, with a
 * brute-force search. That search takes the nearest entry point among all filled unit cubes in the
 * box, up to a top row.
 */
package za.co.weldedor.nerodecor.chroma.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.RelativePos;

class PickingTest {

    @Test
    void boxAndFloodSelectWhatTheyShould() {
        // A 4x3x1 wall: palette index 1 on the left half, 0 on the right.
        int[] offsets = new int[12];
        int[] values = new int[12];
        for (int i = 0; i < 12; i++) {
            offsets[i] = RelativePos.pack(i % 4, i / 4, 0);
            // Palette index 1 (BLACK) sits on columns x 0 and 1, and index 0 (WHITE) on x 2 and 3.
            values[i] = i % 4 < 2 ? 1 : 0;
        }
        EditorModel m = new EditorModel(1L, offsets, values, new int[] {ChromaColor.WHITE.packed(), ChromaColor.BLACK.packed()});
        // The corners (2, 5, 0) and (1, 0, 9) span x 1 to 2. y is capped at 1 and z holds only 0,
        // leaving four cells.
        assertEquals(Set.of(RelativePos.pack(1, 0, 0), RelativePos.pack(2, 0, 0), RelativePos.pack(1, 1, 0), RelativePos.pack(2, 1, 0)),
            new HashSet<>(Selections.box(m, 2, 5, 0, 1, 0, 9, 1)), "corners in any order, top clipped at 1");

        int start = RelativePos.pack(0, 0, 0);
        List<Integer> colour = Selections.flood(m, start, Selections.FloodMatch.COLOUR, 99, 100);
        // From (0, 0, 0), COLOUR keeps to index 1: columns x 0 and 1 over three rows, six cells.
        assertEquals(6, colour.size());
        assertTrue(colour.stream().allMatch(rel -> RelativePos.x(rel) < 2));
        // LINKED follows every touching cell whatever its colour, reaching all 12.
        assertEquals(12, Selections.flood(m, start, Selections.FloodMatch.LINKED, 99, 100).size());
        // A cap of 1 on y keeps rows 0 and 1, which is eight cells.
        assertEquals(8, Selections.flood(m, start, Selections.FloodMatch.LINKED, 1, 100).size());
        // A limit of one cell returns only the start.
        assertEquals(List.of(start), Selections.flood(m, start, Selections.FloodMatch.LINKED, 99, 1));
    }

    @Test
    void viewportPickFindsTheNearestFilledCellOnTheRay() {
        // A scattered fill plus the whole column x = 0, z = 0.
        VoxelPicker.Cells cells = (x, y, z) -> ((x * 7 + y * 13 + z * 5) & 3) == 0 || (x == 0 && z == 0);
        OrbitCamera camera = new OrbitCamera();
        camera.setViewport(64, 48);
        camera.frame(-4, -4, -4, 4, 4, 4);
        // topY 3 is the box's own top, so no row is hidden.
        int hits = checkEveryPixel(camera, cells, 3);
        assertTrue(hits > 100, "most rays meet something: " + hits);

        // Closing in puts the eye inside the box; the slice cap (top 0) hides everything above.
        camera.orbit(40, -60);
        camera.zoom(100);
        assertTrue(checkEveryPixel(camera, cells, 0) > 0);

        // A ray pointing away from the box misses.
        assertNull(VoxelPicker.pick(new OrbitCamera.Ray(10, 10, 10, 1, 0, 0), -4, -4, -4, 3, 3, 3, (x, y, z) -> true));
    }

    /** Compares each pixel's pick with the cell whose cube the ray enters first; returns the hit count. */
    private static int checkEveryPixel(OrbitCamera camera, VoxelPicker.Cells cells, int topY) {
        int hits = 0;
        for (int py = 0; py < camera.height(); py += 2) {
            for (int px = 0; px < camera.width(); px += 2) {
                OrbitCamera.Ray ray = camera.ray(px, py);
                VoxelPicker.Hit hit = VoxelPicker.pick(ray, -4, -4, -4, 3, topY, 3, cells);
                // The nearest entry over every filled cell up to topY, or infinity when none is
                // met.
                double best = Double.POSITIVE_INFINITY;
                for (int x = -4; x <= 3; x++) {
                    for (int y = -4; y <= topY; y++) {
                        for (int z = -4; z <= 3; z++) {
                            if (cells.filled(x, y, z)) best = Math.min(best, entry(ray, x, y, z));
                        }
                    }
                }
                if (best == Double.POSITIVE_INFINITY) {
                    assertNull(hit, "pixel " + px + "," + py);
                } else {
                    assertNotNull(hit, "pixel " + px + "," + py);
                    assertTrue(cells.filled(hit.x(), hit.y(), hit.z()) && hit.y() <= topY);
                    // Compares entry distances rather than cells, so two cubes tied at the hit
                    // point both pass.
                    assertEquals(best, entry(ray, hit.x(), hit.y(), hit.z()), 1e-9, "pixel " + px + "," + py);
                    hits++;
                }
            }
        }
        return hits;
    }

    /** Where the ray enters the unit cube of a cell (0 when it starts inside), or infinity when it misses. */
    private static double entry(OrbitCamera.Ray r, int x, int y, int z) {
        double[] o = {r.ox(), r.oy(), r.oz()};
        double[] d = {r.dx(), r.dy(), r.dz()};
        int[] c = {x, y, z};
        // Starting at 0 ignores entries behind the origin, so a ray that starts inside a cube
        // enters it at 0.
        double in = 0;
        double out = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            // These are the slab bounds on this axis. With d[a] = 0 they become infinities: of one
            // sign when the origin is outside the slab, which is a miss, and of opposite signs
            // inside, which sets no limit.
            double t0 = (c[a] - o[a]) / d[a];
            double t1 = (c[a] + 1 - o[a]) / d[a];
            in = Math.max(in, Math.min(t0, t1));
            out = Math.min(out, Math.max(t0, t1));
        }
        // A ray with in equal to out, one that only touches an edge or corner, counts as a miss.
        return in < out ? in : Double.POSITIVE_INFINITY;
    }
}
