/*
 * A bar light whose shape is one box turned about the vertical to the FACING value from the parent
 * class, either an upright bar or one lying sideways. Placement only sets FACING, so each new
 * sconce starts upright, and cycled toggles VERTICAL.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Bar sconce, upright or lying flat via {@link #VERTICAL}. */
public class SconceBarBlock extends FacingShapeBlock {
    public static final BooleanProperty VERTICAL = BooleanProperty.create("vertical");

    // Boxes in the NORTH-facing frame.
    private static final double[] UPRIGHT = ModelShapes.b(5, 2, 13, 11, 14, 16);
    /**
     * Both boxes sit 3 pixels deep against the south edge, z 13 to 16, the side away from a NORTH
     * facing; LYING is UPRIGHT with its x and y extents swapped, 12 wide and 6 tall.
     */
    private static final double[] LYING = ModelShapes.b(2, 5, 13, 14, 11, 16);

    public SconceBarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(VERTICAL, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(VERTICAL);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        // horizontal gives UP or DOWN no rotation; EAST gives a 90-degree turn that moves the box
        // to x 0 to 3, the west edge.
        return ModelShapes.boxes(
                ModelShapes.horizontal(state.getValue(FACING)),
                state.getValue(VERTICAL) ? UPRIGHT : LYING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the north side of a wall gives NORTH, putting the box on the south edge against
        // the wall; clicking a floor while looking north gives SOUTH, so the box sits on the far,
        // north edge.
        Direction clicked = context.getClickedFace();
        // Clicking a wall takes its normal, otherwise face the player.
        Direction facing = clicked.getAxis().isHorizontal()
                ? clicked
                : context.getHorizontalDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Nullable
    @Override
    protected BlockState cycled(BlockState state, Player player) {
        // The player is not used; each call flips between upright and lying.
        return state.cycle(VERTICAL);
    }
}
