/*
 * A one-block trapdoor whose state is FACING, HALF and OPEN. Placement picks the half and the
 * facing from where and how the player clicked. Both members and controller return the block's own
 * position, so the animated door base handles each trapdoor alone. When closed, the shape is a
 * flat plate at the top or bottom of the block; when open, it is a full-height slab turned toward
 * FACING.
 */
package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A pressure trapdoor: a flat plate in the top or bottom half of the block that swings up
 * against its facing side when open.
 */
public class PressureTrapdoorBlock extends AnimatedDoorBlock {

    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    /**
     * Animation length handed to the superclass along with the iron trapdoor sounds.
     */
    public static final int DURATION = 8;

    public PressureTrapdoorBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> animBlockEntity) {
        super(properties, animBlockEntity, DURATION, SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundEvents.IRON_TRAPDOOR_CLOSE);
        registerDefaultState(stateDefinition.any()
                .setValue(BhcProperties.FACING, Direction.NORTH)
                .setValue(HALF, Half.BOTTOM)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BhcProperties.FACING, HALF, OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a side face picks the half from the click height; otherwise the half
        // follows the clicked face and the door faces the player.
        Direction clicked = context.getClickedFace();
        BlockState state = defaultBlockState();
        if (!context.replacingClickedOnBlock() && clicked.getAxis().isHorizontal()) {
            // This is the hit height within the block, from 0 to 1. A hit at y 64.7 on a block at
            // y 64 gives 0.7, which is above 0.5, so the half is TOP.
            double vertical = context.getClickLocation().y - context.getClickedPos().getY();
            return state.setValue(BhcProperties.FACING, clicked)
                    .setValue(HALF, vertical > 0.5 ? Half.TOP : Half.BOTTOM);
        }
        // This branch is reached for top and bottom clicks and for replace-in-place placement.
        // Clicking the top of a block (UP) gives BOTTOM, while any other face, including DOWN,
        // gives TOP. FACING points back toward the player.
        return state.setValue(BhcProperties.FACING, context.getHorizontalDirection().getOpposite())
                .setValue(HALF, clicked == Direction.UP ? Half.BOTTOM : Half.TOP);
    }

    @Override
    protected List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state) {
        return List.of(pos);
    }

    @Override
    protected BlockPos controller(BlockPos pos, BlockState state) {
        return pos;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // When open, the shape is a 3-unit slab at z 13 to 16 running the full height, which
        // BhcShapes.horizontal turns according to FACING.
        if (state.getValue(OPEN)) {
            return BhcShapes.horizontal(state.getValue(BhcProperties.FACING),
                    BhcShapes.box(0, 0, 13, 16, 16, 16));
        }
        // Closed plates cover the whole 16 by 16 footprint, so they need no turning, and only HALF
        // chooses between 13 to 16 and 0 to 3.
        return state.getValue(HALF) == Half.TOP
                ? BhcShapes.of(BhcShapes.box(0, 13, 0, 16, 16, 16))
                : BhcShapes.of(BhcShapes.box(0, 0, 0, 16, 3, 16));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BhcProperties.FACING, rotation.rotate(state.getValue(BhcProperties.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the equivalent rotation for the current facing and applied
        // through rotate, so HALF and OPEN stay as they are.
        return state.rotate(mirror.getRotation(state.getValue(BhcProperties.FACING)));
    }
}
