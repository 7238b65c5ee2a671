/*
 * Gives the vanilla pane a dye colour. The parent's state definition and default state are kept,
 * and COLOR is added to each, so side connections and waterlogging work as for any pane.
 */
package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/** The paintable décor pane (thin panes joining their neighbours), starting {@link DecorColor#NATURAL}. */
public class DecorPaneBlock extends IronBarsBlock {
    public DecorPaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // defaultBlockState is the default the parent constructor already registered, so its side
        // and waterlogged values stay and only the colour is set.
        registerDefaultState(defaultBlockState().setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties must be added here too, because its constructor sets them on its
        // default state and would fail if they were missing.
        builder.add(DecorProperties.COLOR);
    }
}
