/*
 * Defines a thin, passable cable column whose two boolean links record whether the same block sits
 * directly above and below it. Placement reads both vertical neighbours once. Later neighbour
 * updates on the Y axis refresh only the matching link, so a stack of cables stays linked as
 * pieces are added or removed.
 */
package za.co.weldedor.nerodecor.content.block.conduits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/** Hanging cables that link vertically to cables directly above and below. */
public class HangingCablesBlock extends ShapedBlock {

    /**
     * The outline is a column 12 pixels wide, inset 2 pixels from each horizontal edge and
     * spanning the full height. It is the same for every link state.
     */
    private static final VoxelShape OUTLINE =
            ModelShapes.box(2, 0, 2, 14, 16, 14);

    public HangingCablesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both links start false. The properties are borrowed from AxisLinkBlock, and in this
        // block POS_LINK stands for up and NEG_LINK for down.
        registerDefaultState(defaultBlockState()
                .setValue(AxisLinkBlock.POS_LINK, false)
                .setValue(AxisLinkBlock.NEG_LINK, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return OUTLINE;
    }

    /** Passable: no physical collision. */
    @Override
    protected VoxelShape collision(BlockState state) {
        return Shapes.empty();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Each link is true only when the neighbouring state is this very block, so a different
        // block above or below never links.
        return defaultBlockState()
                .setValue(AxisLinkBlock.POS_LINK,
                        context.getLevel().getBlockState(pos.above()).is(this))
                .setValue(AxisLinkBlock.NEG_LINK,
                        context.getLevel().getBlockState(pos.below()).is(this));
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level,
            BlockPos pos, Direction direction, BlockPos neighbourPos,
            BlockState neighbourState) {
        // Horizontal neighbour changes never affect the links, so the state comes back unchanged.
        if (direction.getAxis() != Direction.Axis.Y)
            return state;
        // UP sets POS_LINK and DOWN sets NEG_LINK. For example, breaking the cable below sets
        // NEG_LINK to false and keeps POS_LINK as it was.
        return state.setValue(direction == Direction.UP
                        ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK,
                neighbourState.is(this));
    }
}
