package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The glowing floor tile as a slab: bottom, top or double, placed and merged as any slab. */
public class TileSlabBlock extends SlabBlock {
    /**
     * Adds nothing to SlabBlock; every slab behaviour comes from it.
     */
    public TileSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
