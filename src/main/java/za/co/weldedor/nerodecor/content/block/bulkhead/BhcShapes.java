package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Voxel construction helpers for the Stellar Bulkhead blocks. Boxes are
 * {@code {x0, y0, z0, x1, y1, z1}} in pixels and turned into block-local
 * shapes with {@link Block#box}.
 */
public final class BhcShapes {
    private BhcShapes() {
    }

    /** The union of {@code boxes}, each {@code {x0, y0, z0, x1, y1, z1}} in pixels. */
    public static VoxelShape of(double[]... boxes) {
        VoxelShape out = Shapes.empty();
        for (double[] b : boxes) {
            // Block.box divides by 16, so pixel 8 becomes 0.5 of a block.
            out = Shapes.or(out, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
        }
        return out;
    }

    public static double[] box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new double[] {x0, y0, z0, x1, y1, z1};
    }

    /**
     * Boxes authored for a NORTH-facing part, turned quarter by quarter onto
     * {@code facing}. Y is left untouched.
     */
    public static VoxelShape horizontal(Direction facing, double[]... boxes) {
        // NORTH and any vertical direction map to zero turns, so the boxes are used exactly as
        // authored.
        int turns = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        double[][] out = new double[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            // Clone so the caller's arrays stay unchanged across repeated shape builds.
            double[] b = boxes[i].clone();
            for (int t = 0; t < turns; t++) {
                // One quarter turn about the vertical axis.
                b = new double[] {16 - b[5], b[1], b[0], 16 - b[2], b[4], b[3]};
            }
            out[i] = b;
        }
        return of(out);
    }

    /**
     * Boxes authored for a part mounted on the DOWN face, carried to
     * {@code face}.
     */
    public static VoxelShape mounted(Direction face, double[]... boxes) {
        double[][] out = new double[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            double[] b = boxes[i];
            double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
            out[i] = switch (face) {
                // Flips Y within the block: a 0..2 base plate ends up at 14..16 against the
                // ceiling.
                case UP -> new double[] {x0, 16 - y1, z0, x1, 16 - y0, z1};
                case EAST -> new double[] {16 - y1, z0, x0, 16 - y0, z1, x1};
                case SOUTH -> new double[] {x0, z0, 16 - y1, x1, z1, 16 - y0};
                case WEST -> new double[] {y0, z0, x0, y1, z1, x1};
                case NORTH -> new double[] {x0, z0, y0, x1, z1, y1};
                // DOWN leaves the boxes as authored.
                default -> b;
            };
        }
        return of(out);
    }

    /** Boxes authored along the X axis, carried to {@code axis}. */
    public static VoxelShape axis(Direction.Axis axis, double[]... xBoxes) {
        double[][] out = new double[xBoxes.length][];
        for (int i = 0; i < xBoxes.length; i++) {
            double[] b = xBoxes[i];
            out[i] = switch (axis) {
                case X -> b;
                // Swap X and Z, leaving the vertical offset alone.
                case Z -> new double[] {b[2], b[1], b[0], b[5], b[4], b[3]};
                // Swaps X and Y, so the X length becomes the height.
                case Y -> new double[] {b[1], b[0], b[2], b[4], b[3], b[5]};
            };
        }
        return of(out);
    }
}
