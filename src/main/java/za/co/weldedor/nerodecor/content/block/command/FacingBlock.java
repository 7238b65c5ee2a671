/*
 * Base for horizontally facing blocks: placement turns the block to face the placer, and the
 * stored boxes are turned to FACING to build the shape. Subclasses add their own properties by
 * extending createBlockStateDefinition through super and building on this default state.
 */
package za.co.weldedor.nerodecor.content.block.command;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/** A horizontally facing block that faces the placer; its shape is the given boxes rotated to
 *  its facing. */
public class FacingBlock extends BhcBlock {
    /**
     * The boxes are described for one orientation and reused for every facing.
     */
    private final double[][] boxes;

    public FacingBlock(BlockBehaviour.Properties props, double[]... boxes) {
        super(props);
        this.boxes = boxes;
        registerDefaultState(stateDefinition.any().setValue(BhcProperties.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BhcProperties.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the player's look makes the front face the placer: a player looking
        // NORTH places a block facing SOUTH.
        return defaultBlockState().setValue(BhcProperties.FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        return BhcShapes.horizontal(state.getValue(BhcProperties.FACING), boxes);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(BhcProperties.FACING, rot.rotate(state.getValue(BhcProperties.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is applied as a rotation of the facing; no other property is changed here.
        return state.rotate(mirror.getRotation(state.getValue(BhcProperties.FACING)));
    }
}
