/*
 * A single-digit sign mounted on a face, with a NUMBER state that runs from 0 to 9. Cycling moves
 * it forward or back and wraps around at both ends; the constructor passes one fixed entry to
 * FaceMountedBlock and starts the digit at 0.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.FaceMountedBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;

/**
 * Single digit for deck numbering. Right-click steps the digit up,
 * shift-right-click steps it down.
 */
public class DeckSignBlock extends FaceMountedBlock {

    public static final IntegerProperty NUMBER = IntegerProperty.create("number", 0, 9);

    public DeckSignBlock(BlockBehaviour.Properties properties) {
        super(properties, true, new double[][] {ModelShapes.b(2, 1, 0, 14, 15, 1)});
        registerDefaultState(defaultBlockState().setValue(NUMBER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are kept and NUMBER is added after them; without this line, the
        // setValue(NUMBER) call in the constructor would throw, because the state would lack the
        // property.
        builder.add(NUMBER);
    }

    @Override
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        // Adding 9 modulo 10 is the same as subtracting 1, so a shift-click steps down without
        // going negative: 0 becomes (0 + 9) % 10 = 9. A plain click on 9 gives 10 % 10 = 0.
        int step = player.isShiftKeyDown() ? 9 : 1;
        return state.setValue(NUMBER, (state.getValue(NUMBER) + step) % 10);
    }
}
