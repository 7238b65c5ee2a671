/*
 * Extends the mounted strip with a SHAPE property so a tube can run straight or turn a right-angle
 * corner toward neighbouring tubes on the same face. The overridden links, reached from both
 * placement and refresh in the parent, reads which in-plane sides hold such tubes and rewrites
 * SHAPE, AXIS and both flags. For a bend the flags stop meaning the ends of one run: POS_LINK
 * gives the sign of the leg along AXIS and NEG_LINK the sign of the leg along the other in-plane
 * axis, and shapeOf decodes them by searching the rotations ModelShapes.rot applies.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A neon tube that joins tubes on the same face: opposite neighbours make a
 * straight run, two adjacent neighbours make a bend.
 */
public class NeonTubeBlock extends MountedStripBlock {
    public enum TubeShape implements StringRepresentable {
        STRAIGHT,
        BEND;

        @Override
        public String getSerializedName() {
            // Serialized as straight and bend.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<TubeShape> SHAPE = EnumProperty.create("shape", TubeShape.class);

    /**
     * Floor-frame tube: 2 pixels wide on 7 to 9, 3 pixels tall, spanning the whole block along x;
     * Z is the same along z.
     */
    private static final double[][] X = {ModelShapes.b(0, 0, 7, 16, 3, 9)};
    private static final double[][] Z = {ModelShapes.b(7, 0, 0, 9, 3, 16)};

    public NeonTubeBlock(BlockBehaviour.Properties properties) {
        super(properties, X, Z);
        // Builds on the parent's default, so a new tube starts straight on the floor along X with
        // no links.
        registerDefaultState(defaultBlockState().setValue(SHAPE, TubeShape.STRAIGHT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SHAPE);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        if (state.getValue(SHAPE) == TubeShape.STRAIGHT) return super.shapeOf(state);
        Direction face = state.getValue(FACE);
        Direction.Axis axis = state.getValue(AXIS);
        if (!ModelShapes.inPlane(face, axis))
            // A bend needs an in-plane axis; otherwise use the straight shape.
            return super.shapeOf(state);
        // Find the rotation whose local x and z legs point at the two linked sides.
        Direction.Axis cross = ModelShapes.cross(face, axis);
        // Example: a floor tube with AXIS X, POS_LINK true and NEG_LINK false wants legs toward
        // east (1,0,0) and north (0,0,-1); Rot(0, 0) keeps DOWN, and sx = 1, sz = -1 matches,
        // giving the east half-leg 7 to 16 in x and the north half-leg 0 to 9 in z.
        int sa = state.getValue(POS_LINK) ? 1 : -1;
        int sb = state.getValue(NEG_LINK) ? 1 : -1;
        int[] wantA = scale(axis, sa);
        int[] wantB = scale(cross, sb);
        int[] down = {0, -1, 0};
        int[] f = {face.getStepX(), face.getStepY(), face.getStepZ()};
        for (int rx = 0; rx < 360; rx += 90)
            for (int ry = 0; ry < 360; ry += 90) {
                if (!eq(ModelShapes.rot(down, rx, ry), f)) continue;
                // Both leg signs are tried, and lx and lz may land on either wanted direction,
                // because a rotation can swap which local axis ends up along AXIS.
                for (int sx = -1; sx <= 1; sx += 2)
                    for (int sz = -1; sz <= 1; sz += 2) {
                        int[] lx = ModelShapes.rot(new int[] {sx, 0, 0}, rx, ry);
                        int[] lz = ModelShapes.rot(new int[] {0, 0, sz}, rx, ry);
                        if (!((eq(lx, wantA) && eq(lz, wantB)) || (eq(lx, wantB) && eq(lz, wantA)))) continue;
                        // Each leg runs from the centre to one edge and overlaps the other in the
                        // 7 to 9 square, so their union is an L.
                        double[] xLeg = sx > 0 ? ModelShapes.b(7, 0, 7, 16, 3, 9) : ModelShapes.b(0, 0, 7, 9, 3, 9);
                        double[] zLeg = sz > 0 ? ModelShapes.b(7, 0, 7, 9, 3, 16) : ModelShapes.b(7, 0, 0, 9, 3, 9);
                        return ModelShapes.boxes(new ModelShapes.Rot(rx, ry), xLeg, zLeg);
                    }
            }
        // Reached only when no rotation matched; the straight shape is used instead.
        return super.shapeOf(state);
    }

    private static int[] scale(Direction.Axis a, int s) {
        return new int[] {a == Direction.Axis.X ? s : 0, a == Direction.Axis.Y ? s : 0, a == Direction.Axis.Z ? s : 0};
    }

    private static boolean eq(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    @Override
    protected BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction face = state.getValue(FACE);
        // Sides in the face's plane that hold a tube on the same face.
        List<Direction> offered = new ArrayList<>();
        // The neighbour's own axis and shape are not checked, so any tube on the same face counts
        // as offered.
        for (Direction d : Direction.values()) {
            if (d.getAxis() == face.getAxis()) continue;
            BlockState n = level.getBlockState(pos.relative(d));
            if (n.is(this) && n.getValue(FACE) == face) offered.add(d);
        }
        Direction.Axis current = state.getValue(AXIS);
        // Same fallback as the parent's shapeOf, so an AXIS along the face normal is first mapped
        // to a fixed in-plane axis.
        if (!ModelShapes.inPlane(face, current)) {
            current = ModelShapes.cross(face, face.getAxis() == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y);
        }
        Direction.Axis other = ModelShapes.cross(face, current);
        // The current axis is tried first, so a tube with tubes on all four sides keeps its
        // existing run rather than switching.
        for (Direction.Axis a : new Direction.Axis[] {current, other}) {
            if (offered.contains(Direction.fromAxisAndDirection(a, Direction.AxisDirection.POSITIVE))
                    && offered.contains(Direction.fromAxisAndDirection(a, Direction.AxisDirection.NEGATIVE)))
                return straight(state, a, true, true);
        }
        if (offered.size() == 2) {
            // Two adjacent sides: a bend. Opposite pairs were handled above.
            Direction first = offered.get(0).getAxis() == current ? offered.get(0) : offered.get(1);
            Direction second = first == offered.get(0) ? offered.get(1) : offered.get(0);
            return state.setValue(SHAPE, TubeShape.BEND)
                    .setValue(AXIS, first.getAxis())
                    .setValue(POS_LINK, first.getAxisDirection() == Direction.AxisDirection.POSITIVE)
                    .setValue(NEG_LINK, second.getAxisDirection() == Direction.AxisDirection.POSITIVE);
        }
        if (offered.size() == 1 || offered.size() == 3) {
            // Link toward the single side, or toward the unpaired side of three.
            Direction d = offered.size() == 1 ? offered.get(0) : lone(offered);
            // A single tube to the west, for example, gives axis X with POS_LINK false and
            // NEG_LINK true, a straight tube linked at its west end only.
            boolean plus = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            return straight(state, d.getAxis(), plus, !plus);
        }
        // No neighbouring tubes: straight and unlinked along the normalised current axis.
        return straight(state, current, false, false);
    }

    private static Direction lone(List<Direction> offered) {
        for (Direction d : offered) if (!offered.contains(d.getOpposite())) return d;
        return offered.get(0);
    }

    /**
     * Every non-bend result goes through here, so SHAPE returns to STRAIGHT when a bend loses a
     * neighbour.
     */
    private BlockState straight(BlockState state, Direction.Axis a, boolean pos, boolean neg) {
        return state.setValue(SHAPE, TubeShape.STRAIGHT)
                .setValue(AXIS, a)
                .setValue(POS_LINK, pos)
                .setValue(NEG_LINK, neg);
    }
}
