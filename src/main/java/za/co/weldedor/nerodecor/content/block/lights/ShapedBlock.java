/*
 * Gives a block the union of the pixel boxes passed at construction as its shape, never rotated by
 * state; passing no boxes yields an empty shape.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block whose shape is a fixed set of unrotated boxes. */
public class ShapedBlock extends CollectionBlock {
    private final double[][] boxes;

    public ShapedBlock(BlockBehaviour.Properties properties, double[]... boxes) {
        super(properties);
        this.boxes = boxes;
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        return ModelShapes.boxes(new ModelShapes.Rot(0, 0), boxes);
    }
}
