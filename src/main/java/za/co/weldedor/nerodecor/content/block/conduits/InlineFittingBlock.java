/*
 * Builds pipe fittings whose state holds one axis, chosen from the face the player clicks. Three
 * body shapes, one per axis, are fixed at construction, and the valve and gauge factories supply
 * them. shape() picks the body for the current axis and joins it with a pipe segment running the
 * full block length along that axis. Rotation turns a horizontal axis with the block and leaves a
 * vertical fitting as it is.
 */
package za.co.weldedor.nerodecor.content.block.conduits;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/** In-line pipe fitting oriented along an axis, with a pipe running through
 * its body. */
public class InlineFittingBlock extends ShapedBlock {

    /**
     * Body shapes per axis, without the pipe segment, which shape() adds.
     */
    private final VoxelShape bodyX, bodyY, bodyZ;

    public InlineFittingBlock(BlockBehaviour.Properties properties, VoxelShape bodyX,
            VoxelShape bodyY, VoxelShape bodyZ) {
        super(properties);
        this.bodyX = bodyX;
        this.bodyY = bodyY;
        this.bodyZ = bodyZ;
        // The default axis is X, which matches bodyX being the unrotated shape that both factories
        // start from.
        registerDefaultState(
                defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        bakeShapes();
    }

    /** An in-line valve: the valve body with a hand-wheel on top. */
    public static InlineFittingBlock valve(BlockBehaviour.Properties properties) {
        // The body is a 10-pixel cube centred in the block, plus an 8-wide cap from y 13 to the
        // top, built for the X axis. The Y and Z variants are that same shape passed through
        // ModelShapes.rotate with (270, 0) and (0, 90).
        VoxelShape body = ModelShapes.or(
                ModelShapes.box(3, 3, 3, 13, 13, 13),
                ModelShapes.box(4, 13, 4, 12, 16, 12));
        return new InlineFittingBlock(properties, body,
                ModelShapes.rotate(body, 270, 0), ModelShapes.rotate(body, 0, 90));
    }

    /** An in-line gauge with a smaller body. */
    public static InlineFittingBlock gauge(BlockBehaviour.Properties properties) {
        // The gauge body spans 4 to 14 on Z, so in its X-axis form it sits off-centre toward the
        // positive Z side.
        VoxelShape body = ModelShapes.box(4, 4, 4, 12, 12, 14);
        return new InlineFittingBlock(properties, body,
                ModelShapes.box(4, 4, 4, 12, 12, 14),
                ModelShapes.rotate(body, 0, 90));
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.AXIS);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // The switch covers all three axes, so body is always assigned.
        VoxelShape body = switch (state.getValue(BlockStateProperties.AXIS)) {
            case X -> bodyX;
            case Y -> bodyY;
            case Z -> bodyZ;
        };
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // The pipe is ModelShapes.along over 0 to 16 on the axis with bounds 5 to 11, joined to
        // the body, so every state's shape runs through both ends of the block.
        return ModelShapes.or(body, ModelShapes.along(axis, 0, 16, 5, 11));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top or bottom face gives axis Y, an east or west face gives X, and a north
        // or south face gives Z. The pipe therefore runs away from the surface it was placed
        // against.
        return defaultBlockState()
                .setValue(BlockStateProperties.AXIS, context.getClickedFace().getAxis());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
        // Turning about the vertical axis leaves a Y fitting unchanged.
        if (axis == Direction.Axis.Y)
            return state;
        // Rotating the axis's positive direction and reading back its axis swaps X and Z on
        // quarter turns. For example, X with CLOCKWISE_90 turns EAST into SOUTH and becomes Z,
        // while CLOCKWISE_180 turns EAST into WEST and stays X.
        Direction turned =
                rotation.rotate(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        return state.setValue(BlockStateProperties.AXIS, turned.getAxis());
    }
}
