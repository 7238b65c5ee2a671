package za.co.weldedor.nerodecor.content.block.ancients;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;

import org.jetbrains.annotations.Nullable;

/**
 * An ancient core that wakes while a redstone signal reaches it. {@link #POWERED} follows the
 * signal; the registry lights the block from it.
 */
public class DormantCoreBlock extends Block {
    /**
     * This is the vanilla powered property, so state files and other code read it under its usual
     * name.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public DormantCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed next to a live signal, the core wakes at once.
        return defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        // Only the server writes the state; clients get it through the UPDATE_CLIENTS flag.
        if (level.isClientSide()) {
            return;
        }
        boolean powered = level.hasNeighborSignal(pos);
        // Only a real change is written, so repeated updates with the same signal cost nothing.
        if (powered != state.getValue(POWERED)) {
            // UPDATE_CLIENTS alone, so a waking core sends no updates on to its neighbours.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
    }
}
