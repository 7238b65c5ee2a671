package za.co.weldedor.nerodecor.content.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import za.co.weldedor.nerodecor.client.ctm.CtmKey;
import za.co.weldedor.nerodecor.client.ctm.CtmStyle;
import za.co.weldedor.nerodecor.client.ctm.CtmSurface;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/**
 * The paintable full-cube décor block. It starts {@link DecorColor#NATURAL}; the paint gun sets
 * its {@link DecorProperties#COLOR}. Its connected texture joins blocks of the same family, laid
 * out in the given sheet style.
 */
public class DecorCubeBlock extends Block implements CtmSurface {
    /**
     * Blocks made with the same family connect their textures to one another.
     */
    private final Identifier ctmFamily;
    private final CtmStyle ctmStyle;

    public DecorCubeBlock(BlockBehaviour.Properties properties, Identifier ctmFamily, CtmStyle ctmStyle) {
        super(properties);
        this.ctmFamily = ctmFamily;
        this.ctmStyle = ctmStyle;
        registerDefaultState(stateDefinition.any().setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // COLOR must be added here before the constructor sets its default.
        builder.add(DecorProperties.COLOR);
    }

    @Override
    public CtmKey ctmKey(BlockState state) {
        // The key ignores the state, so two blocks of the same family join whatever their colours.
        return new CtmKey(ctmFamily);
    }

    @Override
    public CtmStyle ctmStyle() {
        return ctmStyle;
    }
}
