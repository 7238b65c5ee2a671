/*
 * Shapes a ceiling panel whose state records, for each horizontal side, whether the block on that
 * side is the same block, so that adjoining panels merge into one surface. Placement reads all
 * four neighbours. A neighbour update changes only the side it came from. Rotation moves the flags
 * with the block, and the shape drops the raised lip on every joined side.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class CeilingCofferBlock extends CollectionBlock {
    /**
     * Only the four horizontal directions are keys, so UP and DOWN look-ups return null and
     * refresh leaves the state unchanged for them.
     */
    private static final java.util.Map<Direction, BooleanProperty> SIDES = java.util.Map.of(
            Direction.NORTH, PipeBlock.NORTH,
            Direction.EAST, PipeBlock.EAST,
            Direction.SOUTH, PipeBlock.SOUTH,
            Direction.WEST, PipeBlock.WEST
    );

    public CeilingCofferBlock(Properties properties) {
        super(properties);
        // All four flags start false, so a fresh default state shows a lip on every side.
        BlockState s = stateDefinition.any();
        for (var p : SIDES.values()) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        // A 1-pixel slab spans the top of the cell, and each unjoined side adds a lip 2 wide and 3
        // high. For example, a panel with only NORTH set gets lips on the south, west and east
        // sides but not on the north.
        VoxelShape out = Block.box(0, 15, 0, 16, 16, 16);
        if (!state.getValue(PipeBlock.NORTH)) out = Shapes.or(out, Block.box(0, 13, 0, 16, 16, 2));
        if (!state.getValue(PipeBlock.SOUTH)) out = Shapes.or(out, Block.box(0, 13, 14, 16, 16, 16));
        if (!state.getValue(PipeBlock.WEST)) out = Shapes.or(out, Block.box(0, 13, 0, 2, 16, 16));
        if (!state.getValue(PipeBlock.EAST)) out = Shapes.or(out, Block.box(14, 13, 0, 16, 16, 16));
        return out;
    }

    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        for (var e : SIDES.entrySet()) {
            state = state.setValue(e.getValue(), level.getBlockState(pos.relative(e.getKey())).is(this));
        }
        return state;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return links(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState refresh(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos,
                                 Direction dir, BlockState neighbour) {
        var p = SIDES.get(dir);
        return p == null ? state : state.setValue(p, neighbour.is(this));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (var e : SIDES.entrySet()) {
            // Values are read from the untouched input state and written to the copy, so no flag
            // is overwritten mid-loop. With CLOCKWISE_90 the NORTH value lands on EAST, EAST on
            // SOUTH, and so on.
            out = out.setValue(SIDES.get(rotation.rotate(e.getKey())), state.getValue(e.getValue()));
        }
        return out;
    }
}
