package za.co.weldedor.nerodecor.content.block;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import za.co.weldedor.nerodecor.content.fx.AmbientFx;

/** A pillar laid along the axis of the face it is placed against, with an optional ambient effect. */
public class DecorPillarBlock extends RotatedPillarBlock {
    /** The client's ambient effect; kept for it, the server does nothing with it. */
    private final AmbientFx fx;

    public DecorPillarBlock(BlockBehaviour.Properties properties, AmbientFx fx) {
        super(properties);
        this.fx = fx;
    }

    public AmbientFx fx() {
        return fx;
    }
}
