/*
 * Keeps one boolean state in step with redstone. On placement it reads the neighbour signal
 * directly. Later changes arrive through the parent's neighbour hook, and the server recomputes
 * the value there. The state is written only when the value differs, so a steady signal causes no
 * block updates.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Switchable glass: clear while unpowered, frosted while a redstone signal reaches it.
 * {@link #POWERED} follows the signal.
 */
public class SmartGlassBlock extends BhcBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public SmartGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed beside a live signal, the glass starts frosted rather than waiting for the next
        // neighbour change to catch up.
        return defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void onNeighbourChanged(BlockState state, Level level, BlockPos pos) {
        // The client does nothing here; the server's write reaches clients through the
        // UPDATE_CLIENTS flag.
        if (level.isClientSide()) {
            return;
        }
        boolean powered = powered(level, pos);
        // UPDATE_CLIENTS only: the pane's look changes, its neighbours need no update.
        if (powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
    }
}
