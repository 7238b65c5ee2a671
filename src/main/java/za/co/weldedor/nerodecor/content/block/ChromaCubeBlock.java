package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/**
 * The Chroma cube: a paintable cube whose light the Chroma sync drives. {@link #LIGHT} is the
 * level it gives off, 0 (dark) until a hub's scene lights it.
 */
public class ChromaCubeBlock extends Block {
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);

    public ChromaCubeBlock(BlockBehaviour.Properties properties) {
        // The light follows the state, so the registry gives no light level of its own.
        super(properties.lightLevel(state -> state.getValue(LIGHT)));
        registerDefaultState(stateDefinition.any()
                .setValue(LIGHT, 0)
                .setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIGHT, DecorProperties.COLOR);
    }
}
