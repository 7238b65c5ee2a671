package za.co.weldedor.nerodecor.content.block.gantry;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared authoring helpers for the shaped gantry blocks.
 *
 * <p>Geometry is described in block units (0-16) and rotated in quarter
 * turns.
 */
public final class ModelShapes {
    private ModelShapes() {
    }

    /** A box in block units: (x, y, z) to (x2, y2, z2). */
    public static VoxelShape box(double x, double y, double z, double x2, double y2, double z2) {
        return Shapes.box(x / 16.0, y / 16.0, z / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** Union of shapes. */
    public static VoxelShape or(VoxelShape first, VoxelShape... rest) {
        VoxelShape out = first;
        for (VoxelShape s : rest) {
            out = Shapes.or(out, s);
        }
        return out;
    }

    /**
     * Rotate a shape about the block centre by whole quarter turns:
     * {@code xRot} about the X axis, {@code yRot} about the Y axis, both in
     * degrees.
     */
    public static VoxelShape rotate(VoxelShape shape, int xRot, int yRot) {
        // Degrees become quarter turns. floorMod keeps negatives in 0-3, so -90 gives 3 and 450
        // gives 1. Integer division drops non-multiples, so 45 gives 0.
        int xs = Math.floorMod(xRot / 90, 4);
        int ys = Math.floorMod(yRot / 90, 4);
        // No turn needed, so the same shape instance is returned.
        if (xs == 0 && ys == 0) {
            return shape;
        }
        // Single-element array so the lambda can reassign the running union.
        VoxelShape[] out = {Shapes.empty()};
        shape.forAllBoxes((x1, y1, z1, x2, y2, z2) -> {
            double ax = x1;
            double ay = y1;
            double az = z1;
            double bx = x2;
            double by = y2;
            double bz = z2;
            for (int i = 0; i < xs; i++) {
                // (y, z) -> (z, 1 - y)
                double ny1 = az;
                // Each box is rotated by its corners, working in 0-1 units about the centre. The
                // min and max swap where 1 - v reverses order, so every box keeps min <= max.
                double ny2 = bz;
                double nz1 = 1.0 - by;
                double nz2 = 1.0 - ay;
                ay = ny1;
                by = ny2;
                az = nz1;
                bz = nz2;
            }
            // X turns are applied before Y turns. The order matters because quarter turns about
            // different axes do not commute.
            for (int i = 0; i < ys; i++) {
                // (x, z) -> (1 - z, x)
                double nx1 = 1.0 - bz;
                double nx2 = 1.0 - az;
                double nz1 = ax;
                double nz2 = bx;
                ax = nx1;
                bx = nx2;
                az = nz1;
                bz = nz2;
            }
            out[0] = Shapes.or(out[0], Shapes.box(ax, ay, az, bx, by, bz));
        });
        return out[0];
    }

    /** The Y rotation in degrees that turns a north-facing model to {@code facing}. */
    public static int yRot(Direction facing) {
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            // NORTH and the vertical facings fall to 0. Vertical facings are handled in facing().
            default -> 0;
        };
    }

    /** A north-facing model oriented by a full facing. */
    public static VoxelShape facing(VoxelShape north, Direction facing) {
        return switch (facing) {
            // UP and DOWN tip the north model over with X turns. Y turns are used only for
            // horizontal facings.
            case UP -> rotate(north, 270, 0);
            case DOWN -> rotate(north, 90, 0);
            default -> rotate(north, 0, yRot(facing));
        };
    }

    /**
     * A square-section box running along {@code axis}.
     *
     * @param from  run start in block units
     * @param to    run end in block units
     * @param min   section start in block units
     * @param max   section end in block units
     */
    public static VoxelShape along(Direction.Axis axis, double from, double to, double min, double max) {
        // The section is square: min and max are reused on both cross axes.
        return switch (axis) {
            case X -> box(from, min, min, to, max, max);
            case Y -> box(min, from, min, max, to, max);
            case Z -> box(min, min, from, max, max, to);
        };
    }

    /** The blockstate property carrying a face of a shaped block. */
    public static BooleanProperty side(Direction d) {
        return switch (d) {
            case NORTH -> BlockStateProperties.NORTH;
            case EAST -> BlockStateProperties.EAST;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            case UP -> BlockStateProperties.UP;
            case DOWN -> BlockStateProperties.DOWN;
        };
    }

    /** Carry the four horizontal connection toggles across a rotation. */
    public static BlockState rotateSides(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Reads from the untouched input state so that earlier writes in the loop never feed
            // later reads. Each toggle moves to its rotated side, so NORTH=true with CLOCKWISE_90
            // becomes EAST=true.
            out = out.setValue(side(rotation.rotate(d)), state.getValue(side(d)));
        }
        return out;
    }

    /** Carry the four horizontal connection toggles across a mirror. */
    public static BlockState mirrorSides(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Same read-from-original rule as rotateSides. Under a mirror, sides on the mirrored
            // axis swap and the others keep their value.
            out = out.setValue(side(mirror.mirror(d)), state.getValue(side(d)));
        }
        return out;
    }
}
