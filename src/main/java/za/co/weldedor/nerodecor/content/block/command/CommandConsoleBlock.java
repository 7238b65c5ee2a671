/*
 * Keeps a command console's corner shape and side links in its block state. They are computed at
 * placement and again whenever a horizontal neighbour changes. The shape comes from consoles ahead
 * of or behind it, and LEFT and RIGHT come from same-facing consoles at its sides.
 */
package za.co.weldedor.nerodecor.content.block.command;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/** A command console that joins itself laterally — straight runs plus inner/outer corners —
 *  recomputing those links whenever a horizontal neighbour changes. */
public class CommandConsoleBlock extends FacingBlock {
    /**
     * Values are serialized with ConsoleShape's lower-case names; the default is STRAIGHT.
     */
    public static final EnumProperty<ConsoleShape> SHAPE = EnumProperty.create("shape", ConsoleShape.class);

    public CommandConsoleBlock(BlockBehaviour.Properties props) {
        // Every shape uses the same full-block box, so SHAPE and the side flags change only the
        // state, not the outline.
        super(props, BhcShapes.box(0, 0, 0, 16, 16, 16));
        registerDefaultState(defaultBlockState().setValue(SHAPE, ConsoleShape.STRAIGHT)
                .setValue(BhcProperties.LEFT, false).setValue(BhcProperties.RIGHT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SHAPE, BhcProperties.LEFT, BhcProperties.RIGHT);
    }

    private boolean facing(BlockState other, Direction dir) {
        // Only this same block counts; any other block never matches.
        return other.is(this) && other.getValue(BhcProperties.FACING) == dir;
    }

    /** Infer the shape from the neighbour directly ahead (inner corner) before the one behind (outer corner). */
    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction f = state.getValue(BhcProperties.FACING);
        ConsoleShape shape = ConsoleShape.STRAIGHT;
        BlockState fwd = level.getBlockState(pos.relative(f));
        BlockState back = level.getBlockState(pos.relative(f.getOpposite()));
        // The checks run in order and the first match wins, so a forward neighbour that makes an
        // inner corner hides any outer corner behind. Example: facing NORTH, a console to the
        // north facing WEST gives INNER, and one facing EAST gives INNER_MIRRORED. With none
        // ahead, a console to the south facing EAST gives OUTER. With no match the shape stays
        // STRAIGHT.
        if (facing(fwd, f.getCounterClockWise())) { shape = ConsoleShape.INNER; }
        else if (facing(fwd, f.getClockWise())) { shape = ConsoleShape.INNER_MIRRORED; }
        else if (facing(back, f.getClockWise())) { shape = ConsoleShape.OUTER; }
        else if (facing(back, f.getCounterClockWise())) { shape = ConsoleShape.OUTER_MIRRORED; }
        // A side link needs a neighbour facing exactly the same way, so a turned corner piece
        // beside it does not link.
        return state.setValue(SHAPE, shape)
                .setValue(BhcProperties.LEFT, facing(level.getBlockState(pos.relative(BhcProperties.leftOf(f))), f))
                .setValue(BhcProperties.RIGHT, facing(level.getBlockState(pos.relative(BhcProperties.rightOf(f))), f));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // FacingBlock supplies a facing towards the placer before links fills in the shape and the
        // side flags.
        return links(super.getStateForPlacement(ctx), ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction dir,
                                     BlockPos nPos, BlockState nState) {
        // Any horizontal change recomputes every link from the world, whichever side changed;
        // vertical changes keep the state.
        return dir.getAxis().isHorizontal() ? links(state, level, pos) : state;
    }
}
