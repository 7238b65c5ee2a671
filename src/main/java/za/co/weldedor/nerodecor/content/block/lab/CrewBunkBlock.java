/*
 * Places and keeps a two-half bunk. Placement first checks that the head position one block along
 * the look direction is free, and returns the foot state if so. setPlacedBy then writes the head
 * with the same facing. After that, each half watches only the side where its partner lies and
 * turns to air once that neighbour is no longer a matching half, so breaking either half removes
 * both.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/**
 * A two-block crew bunk laid out like a bed: the foot where the player placed it and the head one
 * block further along {@link #FACING}, the way the player was looking. Breaking either half
 * takes the other with it.
 */
public class CrewBunkBlock extends ShapedBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    /** Frame and mattress, 9 pixels high, the same for both halves. */
    private static final VoxelShape SHAPE = ModelShapes.box(0, 0, 0, 16, 9, 16);

    public CrewBunkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
        // bakeShapes runs last, after the state definition and default state exist.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return SHAPE;
    }

    /** The side the other half lies on. */
    private static Direction towardOther(BlockState state) {
        Direction facing = state.getValue(FACING);
        // The foot's partner lies along FACING and the head's partner lies opposite it. For
        // example, with FACING north the foot looks north for the head, and the head looks south
        // for the foot.
        return state.getValue(PART) == BedPart.FOOT ? facing : facing.getOpposite();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        // The head lies one block along the look direction: a player looking east who clicks at
        // (0, 64, 0) gets the head at (1, 64, 0).
        BlockPos head = context.getClickedPos().relative(facing);
        Level level = context.getLevel();
        // The head needs room too; otherwise nothing is placed.
        if (level.isOutsideBuildHeight(head) || !level.getBlockState(head).canBeReplaced(context)) {
            // Returning null cancels the placement, so no lone foot is left behind.
            return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The head copies the foot's state and changes only PART, so both halves share one FACING;
        // this runs whether or not there is a placer.
        level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
                                          BlockPos neighbourPos, BlockState neighbourState) {
        // Updates from any other side cannot affect the pairing, so the state is returned
        // unchanged.
        if (direction != towardOther(state)) {
            return state;
        }
        // A half whose partner is gone turns to air.
        boolean partner = neighbourState.is(this) && neighbourState.getValue(PART) != state.getValue(PART)
                && neighbourState.getValue(FACING) == state.getValue(FACING);
        // With a north-facing foot, a north-facing head to its north keeps it. A foot there, an
        // east-facing head, or air left after breaking the head turns the foot to air.
        return partner ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // state.rotate goes back through rotate above, so only FACING changes. Under LEFT_RIGHT a
        // north-facing half becomes south-facing, and an east-facing half keeps its facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
