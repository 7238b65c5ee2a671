/*
 * Models a flat wall display that joins with same-facing neighbours into panels up to MAX_SIDE
 * blocks on each side. Placement and neighbour changes recompute the four UP/DOWN/LEFT/RIGHT join
 * flags from adjacent blocks. The corner block, found by walking toward the negative lateral side
 * and downward, holds the shared display in its block entity. When that display is set or a block
 * is added, setGroupIdle rewrites IDLE on every block of the panel's rectangle so they switch
 * together.
 */
package za.co.weldedor.nerodecor.content.block.command;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

/** Large display: a panel spanning up to {@link #MAX_SIDE} blocks, joined flush. The panel's corner holds the display; the other blocks resolve to it. */
public class WallScreenBlock extends FacingBlock implements EntityBlock {
    /**
     * Caps panel width and height when measured by size; the anchor walk allows twice this many
     * steps, enough to cross from the far corner of a full 16 by 16 panel (15 lateral plus 15
     * downward steps).
     */
    public static final int MAX_SIDE = 16;
    /**
     * Resolved only when a block entity is created, not when the block is built.
     */
    private final Supplier<? extends BlockEntityType<WallScreenBlockEntity>> type;

    /**
     * The shape is passed to the superclass as a slab drawn at z 14 to 16, two units deep.
     */
    public WallScreenBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<WallScreenBlockEntity>> type) {
        super(properties, BhcShapes.box(0, 0, 14, 16, 16, 16));
        this.type = type;
        // New blocks start unjoined and idle; placement and setPlacedBy then decide joins and
        // whether the panel lights.
        registerDefaultState(defaultBlockState()
            .setValue(BhcProperties.UP, false).setValue(BhcProperties.DOWN, false)
            .setValue(BhcProperties.LEFT, false).setValue(BhcProperties.RIGHT, false)
            .setValue(BhcProperties.IDLE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BhcProperties.UP, BhcProperties.DOWN, BhcProperties.LEFT, BhcProperties.RIGHT, BhcProperties.IDLE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WallScreenBlockEntity(type.get(), pos, state);
    }

    // ----- panel geometry ------------------------------------------------------------------------------

    private static boolean joins(BlockState state, BlockState other) {
        // Joining needs the same block and the same FACING, so two panels on opposite faces of one
        // wall never merge; IDLE is ignored, so idle and live blocks still join.
        return other.getBlock() == state.getBlock() && other.getValue(BhcProperties.FACING) == state.getValue(BhcProperties.FACING);
    }

    /** The negative lateral direction along the wall: west on a north/south-facing panel, north otherwise. */
    public static Direction lateralNegative(Direction facing) {
        // Any facing on the Z axis maps to WEST; X-axis and any other facings map to NORTH.
        return facing.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
    }

    /** The panel's lower corner on its negative lateral side — where the display lives. */
    public static BlockPos anchor(BlockGetter level, BlockPos pos, BlockState state) {
        Direction neg = lateralNegative(state.getValue(BhcProperties.FACING));
        BlockPos p = pos;
        // Lateral steps are tried before downward ones, so on an irregular shape the result
        // follows that order. Example: in a panel 3 wide and 2 high, from the top block at lateral
        // 2, the walk goes lateral 2 to 1 to 0, then down one, and stops at the bottom corner.
        for (int i = 0; i < MAX_SIDE * 2; i++) {
            if (joins(state, level.getBlockState(p.relative(neg)))) { p = p.relative(neg); continue; }
            if (joins(state, level.getBlockState(p.below()))) { p = p.below(); continue; }
            break;
        }
        return p;
    }

    /**
     * Holds exactly when anchor would stop at once, since both check the same two neighbours.
     */
    public static boolean isAnchor(BlockGetter level, BlockPos pos, BlockState state) {
        Direction neg = lateralNegative(state.getValue(BhcProperties.FACING));
        return !joins(state, level.getBlockState(pos.relative(neg))) && !joins(state, level.getBlockState(pos.below()));
    }

    /** [width, height] of the panel anchored at {@code anchor}. */
    public static int[] size(BlockGetter level, BlockPos anchor, BlockState state) {
        // Measures only the bottom row and the first column from the anchor, so gaps inside the
        // rectangle are not seen here; width and height are each at least 1.
        Direction positive = lateralNegative(state.getValue(BhcProperties.FACING)).getOpposite();
        int w = 1;
        while (w < MAX_SIDE && joins(state, level.getBlockState(anchor.relative(positive, w)))) w++;
        int h = 1;
        while (h < MAX_SIDE && joins(state, level.getBlockState(anchor.above(h)))) h++;
        return new int[]{w, h};
    }

    /** Switches the whole panel idle or live in one move, so every block changes together. */
    public static void setGroupIdle(Level level, BlockPos pos, BlockState state, boolean idle) {
        // The anchor and size are read before any block changes, and only IDLE is rewritten, so
        // the walk stays stable while the loop runs.
        BlockPos anchor = anchor(level, pos, state);
        int[] wh = size(level, anchor, state);
        Direction lateral = lateralNegative(state.getValue(BhcProperties.FACING)).getOpposite();
        // x runs along the positive lateral side and y upward, covering the width-by-height
        // rectangle from the anchor.
        for (int x = 0; x < wh[0]; x++) for (int y = 0; y < wh[1]; y++) {
            BlockPos p = anchor.relative(lateral, x).above(y);
            BlockState s = level.getBlockState(p);
            // Skips cells that are not part of the panel or already hold the wanted value;
            // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
            if (joins(state, s) && s.getValue(BhcProperties.IDLE) != idle)
                level.setBlock(p, s.setValue(BhcProperties.IDLE, idle), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Sets all four join flags from scratch; LEFT and RIGHT use the neighbours that BhcProperties
     * picks for this facing.
     */
    private BlockState links(BlockState state, BlockGetter level, BlockPos pos) {
        Direction f = state.getValue(BhcProperties.FACING);
        return state
            .setValue(BhcProperties.UP, joins(state, level.getBlockState(pos.above())))
            .setValue(BhcProperties.DOWN, joins(state, level.getBlockState(pos.below())))
            .setValue(BhcProperties.LEFT, joins(state, level.getBlockState(pos.relative(BhcProperties.leftOf(f)))))
            .setValue(BhcProperties.RIGHT, joins(state, level.getBlockState(pos.relative(BhcProperties.rightOf(f)))));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // A horizontal clicked face becomes FACING directly, so the screen faces out of the wall
        // it was placed on; top or bottom clicks use the superclass choice.
        BlockState state = clicked.getAxis().isHorizontal()
            ? defaultBlockState().setValue(BhcProperties.FACING, clicked)
            : super.getStateForPlacement(context);
        // Join flags are read at the placement position before the block exists there.
        return links(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // Idle switching runs only on the server; clients receive the result through the block
        // updates.
        if (level.isClientSide()) return;
        // A panel whose corner already shows something lights up again when a block is added.
        BlockPos anchor = anchor(level, pos, state);
        // Without this, a block added to a panel already showing content would keep its default
        // IDLE true while the rest is live.
        if (level.getBlockEntity(anchor) instanceof WallScreenBlockEntity be && !be.display().isBlank())
            setGroupIdle(level, pos, state, false);
    }

    @Override
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        // Ignores which neighbour changed and recomputes all four flags.
        return links(state, level, pos);
    }

    /**
     * Only the address computed from this block's own position is removed, whether or not this
     * block was the anchor.
     */
    @Override
    protected void onRemovedFromWorld(BlockState state, Level level, BlockPos pos) {
        // Drop the display surface registered at this block's address.
        DisplaySurfaces.remove(SurfaceBlockEntity.address(level, pos));
    }

}
