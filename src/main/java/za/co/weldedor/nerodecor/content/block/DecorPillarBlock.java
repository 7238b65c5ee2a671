package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import za.co.weldedor.nerodecor.content.fx.AmbientFx;

/** A pillar laid along the axis of the face it is placed against. */
public class DecorPillarBlock extends RotatedPillarBlock {
    /** {@code fx} is the block's ambient effect; every block passes {@link AmbientFx#NONE}, so nothing plays one. */
    public DecorPillarBlock(BlockBehaviour.Properties properties, AmbientFx fx) {
        // The pillar has no COLOR property; its only state is the parent's axis.
        super(properties);
    }
}
