/*
 * Keeps a facing, an open flag and two flags for a locker with the same facing directly above and
 * below. Placement and vertical neighbour updates keep the two link flags current. On the server,
 * using a locker flips its OPEN value. It then follows the flags up and then down, writing the
 * same value to each locker it reaches within MAX_STACK steps, and plays one sound. The outline is
 * a full cube while closed and the rotated OPEN_NORTH box while open.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/**
 * A locker that opens and closes on use. Lockers stacked vertically with the
 * same facing link to each other (see {@link AxisLinkBlock}), and using one
 * opens or closes the linked lockers above and below it as well.
 */
public class LockerBlock extends ShapedBlock {

    /** How many linked lockers are followed in each direction. */
    private static final int MAX_STACK = 16;

    /** Shape of an open locker facing north. */
    private static final VoxelShape OPEN_NORTH = ModelShapes.box(0, 0, 1, 16, 16, 16);

    public LockerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A placed locker always starts closed, since placement only sets facing and links.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.OPEN, false)
                .setValue(AxisLinkBlock.POS_LINK, false)
                .setValue(AxisLinkBlock.NEG_LINK, false));
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN,
                AxisLinkBlock.POS_LINK, AxisLinkBlock.NEG_LINK);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // Full block when closed.
        if (!state.getValue(BlockStateProperties.OPEN)) {
            return Shapes.block();
        }
        // OPEN_NORTH leaves the z 0 to 1 slice empty, and ModelShapes.yRot of the facing turns
        // that box to match the locker.
        return ModelShapes.rotate(OPEN_NORTH, 0,
                ModelShapes.yRot(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    private boolean linksTo(BlockState other, Direction facing) {
        // Facing must match as well as the block, so an adjacent locker turned another way breaks
        // the column.
        return other.is(this) && other.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing;
    }

    private BlockState withLinks(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Here POS_LINK means the block above and NEG_LINK the block below.
        return state.setValue(AxisLinkBlock.POS_LINK, linksTo(level.getBlockState(pos.above()), facing))
                .setValue(AxisLinkBlock.NEG_LINK, linksTo(level.getBlockState(pos.below()), facing));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        return withLinks(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos,
                                          Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Horizontal neighbours never change either flag.
        if (direction.getAxis() != Direction.Axis.Y) {
            return state;
        }
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // An update from above sets POS_LINK and one from below sets NEG_LINK, each from whether
        // that neighbour is a locker with the same facing.
        return state.setValue(direction == Direction.UP ? AxisLinkBlock.POS_LINK : AxisLinkBlock.NEG_LINK,
                linksTo(neighbourState, facing));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // The new value is set once from the used locker and forced on the whole column, so a
            // column of mixed states ends up uniform instead of each locker toggling.
            boolean open = !state.getValue(BlockStateProperties.OPEN);
            setOpen(level, pos, state, open);
            // Spread the new state up and then down the linked column.
            BlockPos at = pos;
            BlockState cur = state;
            // Starts from the used locker's old state, whose link flags are still valid because
            // only OPEN was changed, and continues only while the locker just read links upward.
            // Example: with three north lockers stacked and the middle one used, the loop reaches
            // the top, finds no POS_LINK there and stops; the downward loop likewise reaches only
            // the bottom.
            for (int i = 0; i < MAX_STACK && cur.getValue(AxisLinkBlock.POS_LINK); i++) {
                at = at.above();
                cur = level.getBlockState(at);
                // A flag can point at a neighbour that is no longer a locker; stopping here keeps
                // the code from reading OPEN or the link flags on a block that lacks them.
                if (!cur.is(this)) {
                    break;
                }
                setOpen(level, at, cur, open);
            }
            // Starts again from the used locker for the downward walk.
            at = pos;
            cur = state;
            for (int i = 0; i < MAX_STACK && cur.getValue(AxisLinkBlock.NEG_LINK); i++) {
                at = at.below();
                cur = level.getBlockState(at);
                if (!cur.is(this)) {
                    break;
                }
                setOpen(level, at, cur, open);
            }
            // One sound at the used locker, however many lockers in the column changed.
            level.playSound(null, pos,
                    open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 0.7f, 1.1f);
        }
        return InteractionResult.SUCCESS;
    }

    private static void setOpen(Level level, BlockPos pos, BlockState state, boolean open) {
        // linksTo never reads OPEN, so these writes cannot change any link flag in the column.
        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation that takes the facing to its mirror image, and
        // rotate then applies it.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

}
