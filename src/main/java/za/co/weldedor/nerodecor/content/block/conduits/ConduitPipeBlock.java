/*
 * Models a pipe that stores one boolean per direction telling whether it joins the neighbour on
 * that side. Placement reads all six neighbours, and each neighbour change rewrites only the flag
 * facing that neighbour. The shape is a central core plus one arm per joined side, or a wider
 * standalone body when no side is joined. Rotation and mirroring are handed to ModelShapes
 * helpers.
 */
package za.co.weldedor.nerodecor.content.block.conduits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/** A pipe that grows an arm toward each side it joins. */
public class ConduitPipeBlock extends ShapedBlock {
    public ConduitPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = defaultBlockState();
        // ModelShapes.side must name one of the six direction properties added in
        // createBlockStateDefinition, since setValue rejects a property the state does not have.
        for (Direction d : Direction.values()) state = state.setValue(ModelShapes.side(d), false);
        registerDefaultState(state);
        bakeShapes();
    }

    // The core, one arm drawn north, and the shape of a pipe with no joined sides.
    private static final VoxelShape CORE = ModelShapes.box(5, 5, 5, 11, 11, 11);
    /**
     * Reaches from the north edge to the core; facing turns it toward each other side.
     */
    private static final VoxelShape ARM_NORTH = ModelShapes.box(5, 5, 0, 11, 11, 5);
    /**
     * Used only when no side is joined, so a lone pipe is longer along X and larger than the bare
     * core.
     */
    private static final VoxelShape LONE = ModelShapes.box(2, 4, 4, 14, 12, 12);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
            BlockStateProperties.WEST, BlockStateProperties.UP, BlockStateProperties.DOWN);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        VoxelShape s = CORE;
        boolean any = false;
        for (Direction d : Direction.values())
            if (state.getValue(ModelShapes.side(d))) { s = ModelShapes.or(s, ModelShapes.facing(ARM_NORTH, d)); any = true; }
        // Example: NORTH and SOUTH joined give the core plus two arms, a straight run; any single
        // joined side drops LONE entirely.
        return any ? s : LONE;
    }

    /** Joins any pipe, and an inline fitting whose axis runs along that side. */
    public static boolean joins(BlockState other, Direction side) {
        if (other.getBlock() instanceof ConduitPipeBlock) return true;
        // A fitting joins only when its AXIS lies along the side; one crossing the pipe stays
        // unjoined. Any ConduitPipeBlock, subclasses included, joins on every side.
        return other.getBlock() instanceof InlineFittingBlock && other.getValue(BlockStateProperties.AXIS) == side.getAxis();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values())
            state = state.setValue(ModelShapes.side(d), joins(level.getBlockState(pos.relative(d)), d));
        return state;
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos,
                                          Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Only the side facing the changed neighbour is rewritten; the other five keep their
        // values.
        return state.setValue(ModelShapes.side(direction), joins(neighbourState, direction));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return ModelShapes.rotateSides(state, rotation);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return ModelShapes.mirrorSides(state, mirror);
    }
}
