/*
 * Places a block flat against the surface it was clicked on and builds its shape by turning one
 * set of boxes, given in a base orientation, to match the stored FACE. The constructor flag picks
 * whether that base faces north or down, which also sets the default FACE.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

public class FaceMountedBlock extends CollectionBlock {
    public static final EnumProperty<Direction> FACE = MountedStripBlock.FACE;
    private final boolean fromNorth;
    /**
     * Box list in the base orientation; a subclass may return a different list per state through
     * canonical(state).
     */
    private final double[][] canonical;

    public FaceMountedBlock(Properties properties, boolean fromNorth, double[]... canonical) {
        super(properties);
        // These fields are set only after super returns, which is why the shapes must wait for the
        // lazy cache in getShape.
        this.fromNorth = fromNorth;
        this.canonical = canonical;
        registerDefaultState(stateDefinition.any().setValue(FACE, fromNorth ? Direction.NORTH : Direction.DOWN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE);
    }

    /** Geometry in canonical orientation (north or down face). */
    protected double[][] canonical(BlockState state) {
        return canonical;
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape shapeOf(BlockState state) {
        Direction face = state.getValue(FACE);
        // The rotation helper is chosen by the same flag as the base orientation, so the boxes are
        // turned from the face they were drawn for.
        return ModelShapes.boxes(fromNorth ? ModelShapes.fromNorth(face) : ModelShapes.fromDown(face),
                canonical(state));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACE points from the block toward the surface it sits on, so clicking the top of a block
        // (UP) gives DOWN.
        return defaultBlockState().setValue(FACE, context.getClickedFace().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring act only on horizontal directions, so UP and DOWN stay unchanged.
        return state.setValue(FACE, rotation.rotate(state.getValue(FACE)));
    }

    @Override
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state.setValue(FACE, mirror.mirror(state.getValue(FACE)));
    }
}
