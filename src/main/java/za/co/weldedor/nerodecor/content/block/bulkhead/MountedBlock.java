/*
 * A static decoration that attaches to any face. FACE records the side it hangs from and is set at
 * placement, rotation and mirroring. The collision shape is the caller's boxes turned toward that
 * face by BhcShapes.mounted.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block mounted on any face, with arbitrary boxes turned toward the face it is attached to. */
public class MountedBlock extends BhcBlock {

    private final double[][] boxes;

    /** Each box is {@code {x1, y1, z1, x2, y2, z2}} in Blockbench units, relative to the mounting face. */
    public MountedBlock(BlockBehaviour.Properties properties, double[]... boxes) {
        super(properties);
        // The varargs array is kept as the caller's own array, so every row must hold six numbers
        // in the order given above.
        this.boxes = boxes;
        registerDefaultState(stateDefinition.any().setValue(BhcProperties.FACE, Direction.DOWN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BhcProperties.FACE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face points away from the supporting block, so its opposite is the
        // attachment side. Clicking the top of a floor block gives UP and hence FACE DOWN, which
        // is also the default state.
        return defaultBlockState().setValue(BhcProperties.FACE, context.getClickedFace().getOpposite());
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        return BhcShapes.mounted(state.getValue(BhcProperties.FACE), boxes);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BhcProperties.FACE, rotation.rotate(state.getValue(BhcProperties.FACE)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(BhcProperties.FACE, mirror.mirror(state.getValue(BhcProperties.FACE)));
    }
}
