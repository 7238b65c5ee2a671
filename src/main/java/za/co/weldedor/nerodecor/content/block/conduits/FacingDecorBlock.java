/*
 * Models a decorative block with one FACING value whose shape is the north-drawn shape turned to
 * that facing. The mounted flag decides at placement whether it faces out of the clicked face or
 * back toward the placer, and rotation and mirroring turn only that FACING.
 */
package za.co.weldedor.nerodecor.content.block.conduits;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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

/**
 * A shaped block whose shape is a rotation of one drawn facing north.
 */
public class FacingDecorBlock extends ShapedBlock {
    /**
     * Shape drawn facing north, turned per state in shape.
     */
    private final VoxelShape north;
    private final boolean mounted;

    /** Mounted blocks face out of the face they were placed on; others face the placer. */
    public FacingDecorBlock(BlockBehaviour.Properties properties, VoxelShape north, boolean mounted) {
        super(properties);
        this.north = north;
        this.mounted = mounted;
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        // Runs after north is assigned because shape reads that field.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return ModelShapes.facing(north, state.getValue(BlockStateProperties.FACING));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: clicking a block's top makes a mounted block face UP; a free-standing block
        // placed while looking north faces SOUTH, toward the placer.
        Direction facing = mounted
            ? context.getClickedFace()
            : context.getNearestLookingDirection().getOpposite();
        return defaultBlockState().setValue(BlockStateProperties.FACING, facing);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Horizontal rotation leaves UP and DOWN facings unchanged.
        return state.setValue(BlockStateProperties.FACING, rotation.rotate(state.getValue(BlockStateProperties.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(BlockStateProperties.FACING, mirror.mirror(state.getValue(BlockStateProperties.FACING)));
    }
}
