// Stand-in for Minecraft's BlockItem: an item that places its block where the player clicks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Puts the block's placement state at the clicked (or next) position, with the stack's block-state values,
     * lets the block finish its placement, and uses up one item (none in creative mode).
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.getBlockState(pos);
        if (placed.is(block)) {
            BlockItemStateProperties props = context.getItemInHand().get(DataComponents.BLOCK_STATE);
            BlockState applied = props == null ? placed : props.apply(placed);
            if (applied != placed) {
                placed = applied;
                level.setBlock(pos, placed, Block.UPDATE_CLIENTS);
            }
            block.setPlacedBy(level, pos, placed, context.getPlayer(), context.getItemInHand());
        }
        if (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    /** The state to place, or null when the block cannot go there. */
    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // No survival or collision check here; the game also gives null when the state cannot
        // survive or is obstructed.
        return block.getStateForPlacement(context);
    }
}
