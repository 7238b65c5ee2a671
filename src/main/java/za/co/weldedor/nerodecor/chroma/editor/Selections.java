package za.co.weldedor.nerodecor.chroma.editor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaGradient;
import za.co.weldedor.nerodecor.chroma.RelativePos;

/**
 * Selection shortcuts: each produces an ordinary block set or colour map
 * for the editor to apply.
 */
public final class Selections {
    private Selections() {}

    /** Which neighbours a flood fill may spread into. */
    public enum FloodMatch {
        /** Any connected block. */
        LINKED,
        /** Same zone as the start block. */
        ZONE,
        /** Same colour index as the start block. */
        COLOUR,
        /** Same zone and same colour index. */
        ZONE_AND_COLOUR
    }

    private static final int[][] NEIGHBOURS = {
        {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    /**
     * The model's blocks inside the AABB spanned by two corners, with the top
     * clipped to {@code maxY}.
     */
    public static List<Integer> box(
            EditorModel model, int ax, int ay, int az, int bx, int by, int bz, int maxY) {
        int x0 = Math.min(ax, bx), x1 = Math.max(ax, bx);
        // Only the top is clipped to maxY; nothing here bounds the bottom.
        int y0 = Math.min(ay, by), y1 = Math.min(Math.max(ay, by), maxY);
        int z0 = Math.min(az, bz), z1 = Math.max(az, bz);
        List<Integer> out = new ArrayList<>();
        // This walks the model's blocks rather than the box volume, so the cost follows the block
        // count and only existing blocks are returned.
        for (int i = 0; i < model.blockCount(); i++) {
            int rel = model.offset(i);
            int x = RelativePos.x(rel), y = RelativePos.y(rel), z = RelativePos.z(rel);
            if (x >= x0 && x <= x1 && y >= y0 && y <= y1 && z >= z0 && z <= z1) {
                out.add(rel);
            }
        }
        return out;
    }

    /**
     * Face-neighbour flood fill from one block, matching the requested domains
     * and clipped to {@code maxY}. Stops once {@code limit} blocks are collected.
     */
    public static List<Integer> flood(
            EditorModel model, int start, FloodMatch match, int maxY, int limit) {
        List<Integer> out = new ArrayList<>();
        if (!model.contains(start) || RelativePos.y(start) > maxY) {
            return out;
        }
        int zone = model.zoneAt(start);
        int index = model.indexAt(start);
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        // A block is marked seen when it is queued, not when it is polled, so each block enters
        // the queue at most once.
        seen.add(start);
        // When the limit is reached, blocks already queued are dropped, and the result is the
        // breadth-first nearest blocks from start.
        while (!queue.isEmpty() && out.size() < limit) {
            int rel = queue.poll();
            out.add(rel);
            int x = RelativePos.x(rel), y = RelativePos.y(rel), z = RelativePos.z(rel);
            for (int[] n : NEIGHBOURS) {
                int nx = x + n[0], ny = y + n[1], nz = z + n[2];
                // The range check comes before pack so out-of-range coordinates are never packed.
                if (ny > maxY || !RelativePos.inRange(nx, ny, nz)) {
                    continue;
                }
                int next = RelativePos.pack(nx, ny, nz);
                if (seen.contains(next) || !model.contains(next)) {
                    continue;
                }
                // Matching compares against the start block's zone and colour, not the current
                // block's, so the fill cannot drift.
                boolean zoneOk = model.zoneAt(next) == zone;
                boolean colourOk = model.indexAt(next) == index;
                boolean ok = switch (match) {
                    case LINKED -> true;
                    case ZONE -> zoneOk;
                    case COLOUR -> colourOk;
                    case ZONE_AND_COLOUR -> zoneOk && colourOk;
                };
                if (ok) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        return out;
    }

    /**
     * Colours each block with the gradient at its projection onto the
     * segment a→b, at {@code steps} levels.
     */
    public static Map<Integer, ChromaColor> twoPointGradient(
            List<Integer> blocks, int a, int b, ChromaGradient gradient, int steps) {
        double ax = RelativePos.x(a), ay = RelativePos.y(a), az = RelativePos.z(a);
        double vx = RelativePos.x(b) - ax, vy = RelativePos.y(b) - ay, vz = RelativePos.z(b) - az;
        double len2 = vx * vx + vy * vy + vz * vz;
        Map<Integer, ChromaColor> out = new LinkedHashMap<>();
        for (int rel : blocks) {
            // t is the projection onto a→b as a fraction of its length, so a to b maps to 0 to 1.
            // When a equals b, every block gets t = 0.
            double t = len2 == 0
                    ? 0
                    : ((RelativePos.x(rel) - ax) * vx + (RelativePos.y(rel) - ay) * vy
                                    + (RelativePos.z(rel) - az) * vz)
                            / len2;
            out.put(rel, gradient.sample(quantise(t, steps)));
        }
        return out;
    }

    /**
     * One-click axis ramp over the blocks' own extent along {@code axis}
     * (0=x, 1=y, 2=z), at {@code steps} levels.
     */
    public static Map<Integer, ChromaColor> axisGradient(
            List<Integer> blocks, int axis, ChromaGradient gradient, int steps) {
        // An empty block list never reads these sentinel values, because the second loop also does
        // not run.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int rel : blocks) {
            int c = coord(rel, axis);
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        Map<Integer, ChromaColor> out = new LinkedHashMap<>();
        for (int rel : blocks) {
            // When every block shares one coordinate, all of them take the start of the gradient.
            double t = max == min ? 0 : (coord(rel, axis) - min) / (double) (max - min);
            out.put(rel, gradient.sample(quantise(t, steps)));
        }
        return out;
    }

    /** Clamps t to [0,1] and snaps it to the nearest of {@code steps} levels; 0 below two steps. */
    public static double quantise(double t, int steps) {
        double u = Math.max(0, Math.min(1, t));
        if (steps < 2) {
            return 0;
        }
        // With 5 steps the levels are 0, 0.25, 0.5, 0.75 and 1, so t = 0.3 snaps to 0.25.
        return Math.round(u * (steps - 1)) / (double) (steps - 1);
    }

    private static int coord(int rel, int axis) {
        return switch (axis) {
            case 0 -> RelativePos.x(rel);
            case 1 -> RelativePos.y(rel);
            // Any axis other than 0 or 1 is read as z.
            default -> RelativePos.z(rel);
        };
    }
}
