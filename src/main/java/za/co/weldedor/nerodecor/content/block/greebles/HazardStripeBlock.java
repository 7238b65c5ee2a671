/*
 * A flat hazard stripe built on MountedStripBlock, with an EDGE flag that switches between a
 * full-footprint entry and a narrow one. canonical picks the entry set from EDGE and the alongZ
 * flag it is given. cycled flips EDGE, and the constructor starts with EDGE false.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;
import za.co.weldedor.nerodecor.content.block.lights.MountedStripBlock;

/**
 * Hazard stripe laid flat on a surface. Right-click toggles between the
 * full stripe and a narrow edge strip.
 */
public class HazardStripeBlock extends MountedStripBlock {

    public static final BooleanProperty EDGE = BooleanProperty.create("edge");

    private static final double[][] FULL = {ModelShapes.b(0, 0, 0, 16, 1, 16)};
    /**
     * The two edge variants differ only in which range is cut to 4: EDGE_X keeps 0–16 in the first
     * range and 0–4 in the third, and EDGE_Z is the reverse.
     */
    private static final double[][] EDGE_X = {ModelShapes.b(0, 0, 0, 16, 1, 4)};
    private static final double[][] EDGE_Z = {ModelShapes.b(0, 0, 0, 4, 1, 16)};

    public HazardStripeBlock(BlockBehaviour.Properties properties) {
        super(properties, FULL, FULL);
        registerDefaultState(defaultBlockState().setValue(EDGE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(EDGE);
    }

    @Override
    protected double[][] canonical(BlockState state, boolean alongZ) {
        // FULL spans 0–16 in both ranges, so alongZ matters only when EDGE is set.
        if (!state.getValue(EDGE)) return FULL;
        return alongZ ? EDGE_Z : EDGE_X;
    }

    @Override
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        return state.cycle(EDGE);
    }
}
