/*
 * A bracket mounted on a FACE that carries a pipe along AXIS. Placement picks AXIS from the
 * clicked face and from where the player looks. shapeOf replaces an axis that fails
 * ModelShapes.inPlane for the face, then takes a rotation and a flag from ModelShapes.strip; the
 * flag chooses between ALONG_X and its transposed copy ALONG_Z. rotate and mirror update FACE and
 * AXIS together under structure transforms.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.CollectionBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;
import za.co.weldedor.nerodecor.content.block.lights.MountedStripBlock;

/**
 * Pipe bracket mounted on any face, carrying its pipe along one axis in
 * the plane of that face.
 */
public class PipeBracketBlock extends CollectionBlock {

    public static final EnumProperty<Direction> FACE = MountedStripBlock.FACE;
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    // Centerline along X, base flush to the wall at y=0.
    private static final double[][] ALONG_X = {
        ModelShapes.b(5, 0, 3, 11, 1, 13),
        ModelShapes.b(6, 1, 6, 10, 4, 10),
        ModelShapes.b(6, 4, 4, 10, 5, 12),
        ModelShapes.b(6, 5, 4, 10, 11, 5),
        ModelShapes.b(6, 5, 11, 10, 11, 12),
        ModelShapes.b(6, 11, 4, 10, 12, 12),
        ModelShapes.b(7, 7, 3, 9, 9, 4),
        ModelShapes.b(7, 7, 12, 9, 9, 13)
    };

    /**
     * Built once from ALONG_X; ALONG_X must be declared above this line, because static fields
     * initialise in order and transpose would otherwise get null.
     */
    private static final double[][] ALONG_Z = transpose(ALONG_X);

    public PipeBracketBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACE, Direction.DOWN)
                .setValue(AXIS, Direction.Axis.X));
    }

    private static double[][] transpose(double[][] boxes) {
        double[][] out = new double[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            double[] b = boxes[i];
            // Swaps the first and third values of each triple, which exchanges the X and Z ranges:
            // (5, 0, 3, 11, 1, 13) becomes (3, 0, 5, 13, 1, 11), and the second range is left as
            // it is.
            out[i] = ModelShapes.b(b[2], b[1], b[0], b[5], b[4], b[3]);
        }
        return out;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, AXIS);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        Direction face = state.getValue(FACE);
        Direction.Axis carry = state.getValue(AXIS);
        // Any FACE/AXIS pair is a valid block state, so an axis that fails inPlane for the face is
        // replaced by ModelShapes.cross of the face with Z for floor and ceiling faces, or with Y
        // for wall faces.
        if (!ModelShapes.inPlane(face, carry)) {
            carry = ModelShapes.cross(face, face.getAxis() == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y);
        }
        ModelShapes.StripRot rot = ModelShapes.strip(face, carry);
        return ModelShapes.boxes(rot.rot(), rot.z() ? ALONG_Z : ALONG_X);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The bracket mounts on the side that faces the clicked block: clicking the top of a block
        // gives UP, so FACE is DOWN, which is also the default.
        Direction face = context.getClickedFace().getOpposite();
        Direction.Axis carry;
        // Floor and ceiling brackets only ever get X or Z, taken from the player's horizontal
        // facing. Wall brackets get Y when the player looks mostly up or down, and otherwise an
        // axis from ModelShapes.cross.
        if (face.getAxis() == Direction.Axis.Y) {
            carry = context.getHorizontalDirection().getAxis();   // span faces the player
        } else if (context.getNearestLookingDirection().getAxis() == Direction.Axis.Y) {
            carry = Direction.Axis.Y;                             // vertical brackets run up the wall
        } else {
            carry = ModelShapes.cross(face, Direction.Axis.Y);
        }
        return defaultBlockState().setValue(FACE, face).setValue(AXIS, carry);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis carry = state.getValue(AXIS);
        // A Y-axis rotation leaves a vertical pipe vertical, and a half turn keeps X and Z as they
        // are, so only quarter turns of a horizontal axis swap X with Z.
        if (carry != Direction.Axis.Y
                && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
            carry = carry == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        }
        return state.setValue(FACE, rotation.rotate(state.getValue(FACE))).setValue(AXIS, carry);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring never changes the axis a pipe runs along, so only FACE is reflected.
        return state.setValue(FACE, mirror.mirror(state.getValue(FACE)));
    }
}
