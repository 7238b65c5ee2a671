package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one or more fixed box shapes. */
public class ShapedBlock extends BhcBlock {

    private final double[][] boxes;

    /** Each box is {@code {x1, y1, z1, x2, y2, z2}} in Blockbench units. */
    public ShapedBlock(BlockBehaviour.Properties properties, double[]... boxes) {
        super(properties);
        this.boxes = boxes;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // Unlike MountedBlock, these boxes are never turned, so every state has the same shape.
        return BhcShapes.of(boxes);
    }
}
