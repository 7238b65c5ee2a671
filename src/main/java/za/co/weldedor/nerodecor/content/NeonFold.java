package za.co.weldedor.nerodecor.content;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import za.co.weldedor.nerodecor.content.block.NeonShimBlock;
import za.co.weldedor.nerodecor.content.item.NeonShimItem;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/**
 * The neon fold: legacy one-dye neon shims become the Chroma cube in the shim's dye. A shim block
 * folds when placed, and when a loaded chunk holds one (queued, then replaced on the next server
 * tick); a shim stack folds while held in an inventory and while lying in the world.
 */
public final class NeonFold {

    /** A shim block found in a loaded chunk, waiting for the server tick. */
    private record Pending(ServerLevel level, BlockPos pos) {
    }

    /** Chunks may load off the server thread, so the queue is concurrent; it is drained on the tick. */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    private NeonFold() {
    }

    /** The cube state a shim of this dye becomes; it starts unlit, and a linked hub lights it. */
    public static BlockState cubeFor(DecorColor dye, Level level, BlockPos pos) {
        // Only COLOR is set; LIGHT keeps the cube's default of 0, so the cube starts dark until a
        // hub's scene lights it.
        return ChromaContent.CUBE.get().defaultBlockState().setValue(DecorProperties.COLOR, dye);
    }

    /** Swaps a shim stack held by a player for cubes, in the same inventory slot. */
    public static void convertHeld(Entity owner, ItemStack stack) {
        // Only a player's inventory is searched, so a shim carried by any other entity stays a
        // shim here.
        if (!(owner instanceof Player player) || !(stack.getItem() instanceof NeonShimItem)) {
            return;
        }
        Inventory inventory = player.getInventory();
        // If the stack sits in no slot of the inventory, nothing is swapped.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // The ticked stack is the very object in its slot, so it is found by identity.
            if (inventory.getItem(slot) == stack) {
                // The cubes keep the stack's count, so 64 shims become 64 cubes.
                inventory.setItem(slot, fold(stack));
                return;
            }
        }
    }

    /** Swaps the shim stack of an item entity for cubes; any other item returns at once. */
    public static void convertItemEntity(ItemEntity entity) {
        ItemStack stack = entity.getItem();
        // This runs on every item entity tick on both sides; only the server folds.
        if (stack.getItem() instanceof NeonShimItem && !entity.level().isClientSide()) {
            entity.setItem(fold(stack));
        }
    }

    /** Queues every shim block in the freshly loaded chunk for {@link #drainPending()}. */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        // The position is made immutable because the queue holds it past this call, and the
        // position handed in may be changed after this call.
        chunk.findBlocks(state -> state.getBlock() instanceof NeonShimBlock,
                (pos, state) -> PENDING.add(new Pending(level, pos.immutable())));
    }

    /** Replaces each queued shim that is still in place with its cube; runs every server tick. */
    public static void drainPending() {
        Pending next;
        // Entries added while draining are taken in the same pass, so the loop ends only when the
        // queue is empty.
        while ((next = PENDING.poll()) != null) {
            // The block is read again because it may have been broken or replaced since the chunk
            // loaded; then the entry is dropped.
            if (next.level().getBlockState(next.pos()).getBlock() instanceof NeonShimBlock shim) {
                next.level().setBlock(next.pos(), cubeFor(shim.dye(), next.level(), next.pos()), Block.UPDATE_ALL);
            }
        }
    }

    /** A stack of cubes of the same size, carrying the shim's dye. */
    private static ItemStack fold(ItemStack shim) {
        // The dye comes from the shim block the item places, so each shim item gives cubes of its
        // own colour.
        DecorColor dye = ((NeonShimBlock) ((NeonShimItem) shim.getItem()).getBlock()).dye();
        ItemStack cubes = new ItemStack(ChromaContent.cubeItem(), shim.getCount());
        ModDataComponents.COLOR.set(cubes, dye);
        return cubes;
    }
}
