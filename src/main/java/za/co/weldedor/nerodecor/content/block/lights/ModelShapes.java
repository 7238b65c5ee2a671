package za.co.weldedor.nerodecor.content.block.lights;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Builds block shapes from pixel boxes turned in 90-degree steps. */
public final class ModelShapes {

    /**
     * Rotation angles in degrees about x then y; only multiples of 90 from 0 to 270 are handled,
     * anything else is truncated toward zero steps.
     */
    public record Rot(int x, int y) {}

    public record StripRot(boolean z, Rot rot) {}

    /**
     * The only angles fromDown and strip search, so every result lies in this set.
     */
    private static final int[] STEPS = {0, 90, 180, 270};

    private ModelShapes() {}

    /** Exact integer rotation about x by rx, then about y by ry. */
    public static int[] rot(int[] v, int rx, int ry) {
        int x = v[0], y = v[1], z = v[2];
        // Each step maps (x,y,z) to (x,z,-y); for example DOWN (0,-1,0) becomes (0,0,1) after one
        // x step.
        for (int i = 0; i < rx / 90; i++) {
            int t = y;
            y = z;
            z = -t;
        }
        // Each step maps (x,y,z) to (-z,y,x); for example (0,0,1) becomes (-1,0,0) after one y
        // step.
        for (int i = 0; i < ry / 90; i++) {
            int t = x;
            x = -z;
            z = t;
        }
        return new int[] {x, y, z};
    }

    /** rot() on a real point. */
    private static double[] rotPoint(double x, double y, double z, int rx, int ry) {
        // Same step order and sign rules as rot, so shapes and integer direction tests agree.
        for (int i = 0; i < rx / 90; i++) {
            double t = y;
            y = z;
            z = -t;
        }
        for (int i = 0; i < ry / 90; i++) {
            double t = x;
            x = -z;
            z = t;
        }
        return new double[] {x, y, z};
    }

    private static int[] vec(Direction d) {
        return new int[] {d.getStepX(), d.getStepY(), d.getStepZ()};
    }

    private static int[] vec(Direction.Axis a) {
        return new int[] {
                a == Direction.Axis.X ? 1 : 0, a == Direction.Axis.Y ? 1 : 0, a == Direction.Axis.Z ? 1 : 0
        };
    }

    private static boolean same(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    private static boolean negated(int[] a, int[] b) {
        return a[0] == -b[0] && a[1] == -b[1] && a[2] == -b[2];
    }

    /** Rotates a pixel box about the block centre and returns its bounds as a shape. */
    public static VoxelShape box(double[] b, Rot r) {
        // Corners are shifted to the block centre (8,8,8) before turning, so a box stays inside
        // the 0..16 cube.
        double[] p = rotPoint(b[0] - 8, b[1] - 8, b[2] - 8, r.x(), r.y());
        double[] q = rotPoint(b[3] - 8, b[4] - 8, b[5] - 8, r.x(), r.y());
        // Min and max are taken per axis because turning can swap which corner is lower; Block.box
        // needs min before max.
        return Block.box(
                Math.min(p[0], q[0]) + 8,
                Math.min(p[1], q[1]) + 8,
                Math.min(p[2], q[2]) + 8,
                Math.max(p[0], q[0]) + 8,
                Math.max(p[1], q[1]) + 8,
                Math.max(p[2], q[2]) + 8);
    }

    public static VoxelShape boxes(Rot r, double[]... boxes) {
        // Starts empty, so no boxes gives an empty shape.
        VoxelShape out = Shapes.empty();
        for (double[] b : boxes) out = Shapes.or(out, box(b, r));
        return out;
    }

    /** {@code {x0,y0,z0,x1,y1,z1}} in pixels. */
    public static double[] b(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new double[] {x0, y0, z0, x1, y1, z1};
    }

    /** Rotation that brings the DOWN direction to {@code face}. */
    public static Rot fromDown(Direction face) {
        int[] want = vec(face);
        // First match wins; several rotations can reach the same face, and the search order fixes
        // which is returned.
        for (int rx : STEPS)
            for (int ry : STEPS) if (same(rot(vec(Direction.DOWN), rx, ry), want)) return new Rot(rx, ry);
        throw new IllegalArgumentException(face.toString());
    }

    /** Rotation for a model built facing NORTH. */
    public static Rot fromNorth(Direction face) {
        // The switch covers all six directions, so no default is needed.
        return switch (face) {
            case NORTH -> new Rot(0, 0);
            case EAST -> new Rot(0, 90);
            case SOUTH -> new Rot(0, 180);
            case WEST -> new Rot(0, 270);
            case DOWN -> new Rot(90, 0);
            case UP -> new Rot(270, 0);
        };
    }

    /** Y rotation for a horizontal block modelled facing NORTH; anything else is unrotated. */
    public static Rot horizontal(Direction facing) {
        return switch (facing) {
            case EAST -> new Rot(0, 90);
            case SOUTH -> new Rot(0, 180);
            case WEST -> new Rot(0, 270);
            default -> new Rot(0, 0);
        };
    }

    /**
     * Rotation for a strip mounted on {@code face} and running along {@code axis}:
     * picks the x-run or z-run model and the rotation that takes DOWN to the face
     * and the run onto the axis.
     */
    public static StripRot strip(Direction face, Direction.Axis axis) {
        int[] wantF = vec(face);
        int[] wantA = vec(axis);
        // The x-run model is tried first, so it is preferred whenever both can fit.
        for (boolean z : new boolean[] {false, true}) {
            int[] run0 = z ? new int[] {0, 0, 1} : new int[] {1, 0, 0};
            for (int rx : STEPS)
                for (int ry : STEPS) {
                    if (!same(rot(vec(Direction.DOWN), rx, ry), wantF)) continue;
                    int[] run = rot(run0, rx, ry);
                    // A strip looks the same either way along its run, so the opposite direction
                    // also counts.
                    if (same(run, wantA) || negated(run, wantA)) return new StripRot(z, new Rot(rx, ry));
                }
        }
        // Reached when the axis is the face's own axis, which has no run in the face plane.
        throw new IllegalArgumentException(face + "/" + axis);
    }

    /**
     * True when the axis lies in the face's plane, the only case with a valid run.
     */
    public static boolean inPlane(Direction face, Direction.Axis axis) {
        return face.getAxis() != axis;
    }

    /** The axis that is neither {@code axis} nor {@code face}'s own. */
    public static Direction.Axis cross(Direction face, Direction.Axis axis) {
        // Needs axis to differ from the face's axis; if they match, the first other axis is
        // returned rather than the third.
        for (Direction.Axis a : Direction.Axis.values())
            if (a != axis && a != face.getAxis()) return a;
        throw new IllegalArgumentException(face + "/" + axis);
    }

    /**
     * Keyed by identity, which suits block states since each one is a single shared instance;
     * lookups with any other object miss.
     */
    public static Map<BlockState, VoxelShape> cache(
            Iterable<BlockState> states, Function<BlockState, VoxelShape> f) {
        Map<BlockState, VoxelShape> out = new IdentityHashMap<>();
        for (BlockState s : states) out.put(s, f.apply(s));
        return out;
    }
}
