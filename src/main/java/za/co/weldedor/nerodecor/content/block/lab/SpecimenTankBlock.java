/*
 * Keeps two flags for a tank directly above and below, with no facing, and uses them to drop the
 * base and lid wherever the column continues. Placement reads both vertical neighbours, and
 * neighbour updates on the vertical axis refresh one flag each. Any neighbour that is this same
 * block counts, so stacked tanks form one column with a single base and lid.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/**
 * Tank segment that links to tanks directly above and below
 * (see {@link AxisLinkBlock}).
 */
public class SpecimenTankBlock extends ShapedBlock {

    /**
     * Column spans the full height so stacked segments meet without a gap, while base and lid
     * reach 1 pixel further out on every side.
     */
    private static final VoxelShape COLUMN = ModelShapes.box(2, 0, 2, 14, 16, 14);
    private static final VoxelShape BASE = ModelShapes.box(1, 0, 1, 15, 2, 15);
    private static final VoxelShape LID = ModelShapes.box(1, 14, 1, 15, 16, 15);

    public SpecimenTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both flags start false, but placement always recomputes them from the blocks above and
        // below.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(AxisLinkBlock.POS_LINK, false)
                .setValue(AxisLinkBlock.NEG_LINK, false));
        // Runs after the default state is registered; shape() reads only the static boxes and the
        // two flags.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // Base and lid only on unlinked ends.
        VoxelShape s = COLUMN;
        // NEG_LINK is the tank below: a three-high stack has BASE only at the bottom and LID only
        // at the top, with the middle segment left as bare COLUMN.
        if (!state.getValue(AxisLinkBlock.NEG_LINK)) {
            s = ModelShapes.or(s, BASE);
        }
        // POS_LINK is the tank above; with no tank there, this segment is the top of its column
        // and gets the lid.
        if (!state.getValue(AxisLinkBlock.POS_LINK)) {
            s = ModelShapes.or(s, LID);
        }
        return s;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Only the block type is checked, so any tank directly above or below links, unlike
        // lockers, which must also share a facing.
        return this.defaultBlockState()
                .setValue(AxisLinkBlock.POS_LINK, context.getLevel().getBlockState(pos.above()).is(this))
                .setValue(AxisLinkBlock.NEG_LINK, context.getLevel().getBlockState(pos.below()).is(this));
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos,
                                          Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Horizontal neighbours never change either flag.
        if (direction.getAxis() != Direction.Axis.Y) {
            return state;
        }
        // An update from above sets POS_LINK and one from below sets NEG_LINK; removing a tank
        // clears the flag, which brings back the lid or base.
        return state.setValue(direction == Direction.UP ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK,
                neighbourState.is(this));
    }

}
