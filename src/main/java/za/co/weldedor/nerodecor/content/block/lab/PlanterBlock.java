package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A trough planter that runs along a horizontal axis like a bench. It holds one of three plants;
 * using it with an empty hand swaps to the next.
 */
public class PlanterBlock extends HorizontalRunBlock {
    /**
     * The plant index, 0 to 2, one for each plant.
     */
    public static final IntegerProperty PLANT = IntegerProperty.create("plant", 0, 2);

    public PlanterBlock(BlockBehaviour.Properties properties) {
        super(properties, HorizontalRunBlock::planterShape);
        registerDefaultState(defaultBlockState().setValue(PLANT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PLANT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // A held item passes, so seeds, tools and blocks keep their own use.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        // Only the server writes the new plant; both sides return SUCCESS, so the use counts as
        // handled.
        if (!level.isClientSide()) {
            // cycle wraps around, so plant 2 goes back to 0.
            level.setBlock(pos, state.cycle(PLANT), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
