package za.co.weldedor.nerodecor.content.block.lights;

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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A horizontally facing collection block that faces the placer. Its boxes are authored facing
 * NORTH and turned to the facing; with no boxes it is a full cube.
 */
public class FacingShapeBlock extends CollectionBlock {
    /**
     * The vanilla horizontal facing, so only the four sides.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Kept as given, not copied. */
    private final double[][] boxes;

    public FacingShapeBlock(BlockBehaviour.Properties properties, double[]... boxes) {
        super(properties);
        this.boxes = boxes;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Each state's shape is the NORTH-authored boxes turned to its facing; an empty box list gives
     * a full cube whatever the facing.
     */
    @Override
    protected VoxelShape shapeOf(BlockState state) {
        // A full tile block has no boxes; it only carries its facing for the model.
        return boxes.length == 0 ? Shapes.block()
                : ModelShapes.boxes(ModelShapes.horizontal(state.getValue(FACING)), boxes);
    }

    /**
     * This never returns null. For example, a player looking north places a block facing south.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front points back toward the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing changes; the shape follows it through shapeOf.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror acts only on the facing; the boxes follow it through shapeOf.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
