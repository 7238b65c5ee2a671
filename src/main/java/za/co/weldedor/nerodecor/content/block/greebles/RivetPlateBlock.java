/*
 * A face-mounted plate that stores, in six boolean side properties, which neighbours are plates of
 * this same block on the same face. links recomputes all six flags from the level at placement and
 * on every refresh. The flags therefore depend only on the current neighbours, not on which
 * neighbour changed.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.FaceMountedBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;

/**
 * Riveted plate. Plates on the same face link to their neighbours along
 * the edges, so a run of them reads as one surface.
 */
public class RivetPlateBlock extends FaceMountedBlock {

    /**
     * Vanilla's direction-to-property map. createBlockStateDefinition must add exactly these six
     * properties, because links sets each one of them.
     */
    private static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;

    public RivetPlateBlock(BlockBehaviour.Properties properties) {
        super(properties, true, new double[][] {ModelShapes.b(0, 0, 0, 16, 16, 1)});
        BlockState s = defaultBlockState();
        for (BooleanProperty p : SIDES.values()) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST, PipeBlock.UP, PipeBlock.DOWN);
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction face = state.getValue(FACE);
        for (Direction d : Direction.values()) {
            boolean join = false;
            // Sides along the face's own axis are always false, so only the four neighbours at the
            // plate's edges can join. For example, a plate with FACE NORTH checks up, down, east
            // and west.
            if (d.getAxis() != face.getAxis()) {
                BlockState n = level.getBlockState(pos.relative(d));
                // is(this) matches this exact block, so plates of another registration never join.
                // It also guarantees that n has FACE before getValue reads it.
                join = n.is(this) && n.getValue(FACE) == face;
            }
            state = state.setValue(SIDES.get(d), join);
        }
        return state;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null from the parent means placement is refused, and that null is passed on unchanged.
        return state == null ? null : links(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState refresh(BlockState state, LevelReader level, BlockPos pos,
                                 Direction dir, BlockState neighbour) {
        return links(state, level, pos);
    }
}
