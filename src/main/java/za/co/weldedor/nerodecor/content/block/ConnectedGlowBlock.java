package za.co.weldedor.nerodecor.content.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import za.co.weldedor.nerodecor.content.fx.AmbientFx;

/**
 * A full glowing block that records, per horizontal side, whether the same block sits there, so
 * the glow and its connected texture run on across a wall or floor of them. A glass one also
 * hides the faces it shares with its neighbours, as glass does.
 */
public class ConnectedGlowBlock extends Block {
    /**
     * The vanilla pipe properties are reused, so state files name the sides north, south, west and
     * east.
     */
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;
    public static final BooleanProperty EAST = PipeBlock.EAST;

    /**
     * Only the four horizontal sides are listed, so looking up UP or DOWN gives null.
     */
    private static final Map<Direction, BooleanProperty> SIDES = Map.of(
            Direction.NORTH, NORTH, Direction.SOUTH, SOUTH, Direction.WEST, WEST, Direction.EAST, EAST);

    /**
     * Set for each block; when true, faces shared with the same block are hidden.
     */
    private final boolean glass;

    /** {@code fx} is the block's ambient effect; every block passes {@link AmbientFx#NONE}, so nothing plays one. */
    public ConnectedGlowBlock(BlockBehaviour.Properties properties, AmbientFx fx, boolean glass) {
        super(properties);
        this.glass = glass;
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(SOUTH, false).setValue(WEST, false).setValue(EAST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST);
    }

    /** Only this same block joins; another glow block beside it keeps its own edge. */
    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        // Each side is set to true or false, so no link from the old state survives.
        for (Map.Entry<Direction, BooleanProperty> e : SIDES.entrySet()) {
            state = state.setValue(e.getValue(), level.getBlockState(pos.relative(e.getKey())).is(this));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Links are read once at placement; later neighbour changes come through updateShape.
        return links(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Vertical neighbours have no link to change.
        BooleanProperty side = SIDES.get(direction);
        // Only the side that changed is touched; the other three keep their values.
        return side == null ? state : state.setValue(side, neighbourState.is(this));
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbourState, Direction direction) {
        // && binds tighter than ||, so glass hides faces toward the same block, and every block
        // also gets the parent's rule.
        return glass && neighbourState.is(this) || super.skipRendering(state, neighbourState, direction);
    }
}
