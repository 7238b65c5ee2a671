/*
 * Provides a full-cube grate that keeps six boolean side flags, one per direction, each true when
 * that neighbour is the same block. Placement reads all six neighbours, and every neighbour
 * update, vertical ones included, rewrites the flag for that direction. Rendering and lighting are
 * relaxed so that neighbouring grates read as one open mesh: faces between grates are skipped,
 * skylight passes down and shading stays at full brightness.
 */
package za.co.weldedor.nerodecor.content.block.gantry;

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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Grate block that links face-to-face with adjacent grates on all six sides,
 * up and down included, and lets skylight pass through. */
public class FloorGrateBlock extends ShapedBlock {

    public FloorGrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Direction.values() covers all six directions, so every flag starts false. Each property
        // that ModelShapes.side returns must be among the six added in createBlockStateDefinition.
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values())
            state = state.setValue(ModelShapes.side(d), false);
        registerDefaultState(state);
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST,
                BlockStateProperties.UP, BlockStateProperties.DOWN);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // The shape is the full cube whatever the flags, so the flags never change it.
        return Shapes.block();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        for (Direction d : Direction.values())
            state = state.setValue(ModelShapes.side(d),
                    level.getBlockState(pos.relative(d)).is(this));
        return state;
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level,
            BlockPos pos, Direction direction, BlockPos neighbourPos,
            BlockState neighbourState) {
        // Unlike CatwalkBlock, there is no axis filter here, so a grate above or below also sets
        // UP or DOWN.
        return state.setValue(ModelShapes.side(direction), neighbourState.is(this));
    }

    /** Faces against another grate are not rendered. */
    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbourState,
            Direction direction) {
        // When the neighbour is another grate the face is hidden. Otherwise the parent's rule
        // decides.
        return neighbourState.is(this) || super.skipRendering(state, neighbourState, direction);
    }

    /** Full brightness: grating never self-shadows. */
    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes straight down through the grate, so a floor of grates does not darken
        // what lies below it.
        return true;
    }

    /** No visual shape. */
    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return Shapes.empty();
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
