/*
 * A wall panel with a door, whose OPEN state chooses between two entry sets that share the same
 * back plate. canonical maps OPEN to OPENED or CLOSED, and cycled flips OPEN. The constructor
 * passes CLOSED, which matches the default of OPEN = false.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.FaceMountedBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;

/**
 * A wall panel with a small door. Right-click opens and closes it.
 */
public class MaintenancePanelBlock extends FaceMountedBlock {

    /**
     * Reuses the vanilla OPEN property, so the state is stored under the same open=true/false name
     * that vanilla doors and trapdoors use.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    private static final double[][] CLOSED =
            {ModelShapes.b(0, 0, 0, 16, 16, 2), ModelShapes.b(2, 2, 2, 14, 14, 3)};
    /**
     * Only the second entry differs. Closed, it spans 2–14 in the first range and 2–3 in the
     * third; opened, it spans 1–2 and 2–14, so the door lies across the third range instead.
     */
    private static final double[][] OPENED =
            {ModelShapes.b(0, 0, 0, 16, 16, 2), ModelShapes.b(1, 2, 2, 2, 14, 14)};

    public MaintenancePanelBlock(BlockBehaviour.Properties properties) {
        super(properties, true, CLOSED);
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(OPEN);
    }

    @Override
    protected double[][] canonical(BlockState state) {
        return state.getValue(OPEN) ? OPENED : CLOSED;
    }

    @Override
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        return state.cycle(OPEN);
    }
}
