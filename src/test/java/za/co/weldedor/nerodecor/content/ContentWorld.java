package za.co.weldedor.nerodecor.content;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.TestWorld;

/** The host's world with a stone floor at y 0 and a player on it, who places the blocks the mod's start registers. */
final class ContentWorld extends TestWorld {
    final ServerPlayer player;

    ContentWorld(Path folder) {
        super(folder);
        // The floor and the player are both in place before any test acts.
        floor(6, 6);
        player = join("builder", 0);
    }

    /**
     * Yaw follows the game's convention: 0 south, 90 west, 180 north, -90 east. A positive pitch
     * looks down, as at 60 for a vertical tray.
     */
    ContentWorld look(float yaw, float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        return this;
    }

    /** The player clicks {@code face} of the block at {@code against} (its centre) holding {@code block}'s item. */
    InteractionResult place(Block block, BlockPos against, Direction face) {
        // Clicking UP on the block below is how the tests put a block at a spot. Against (0,0,0)
        // it lands at (0,1,0).
        return place(new ItemStack(block), against, face);
    }

    /** The same with {@code stack} in hand. */
    InteractionResult place(ItemStack stack, BlockPos against, Direction face) {
        return place(stack, onFace(against, face));
    }

    /** Clicks {@code face} of the block at {@code against} at height {@code y} within it. */
    InteractionResult placeAt(Block block, BlockPos against, Direction face, double y) {
        Vec3 centre = onFace(against, face).getLocation();
        // y is measured from the block's bottom, so 0.8 hits the upper part of a side face.
        return place(new ItemStack(block), new BlockHitResult(new Vec3(centre.x, against.getY() + y, centre.z), face, against, false));
    }

    private InteractionResult place(ItemStack stack, BlockHitResult hit) {
        // Sneaking, so a door or locker clicked on takes the block rather than opening.
        InteractionResult result = use(player, stack, hit, true);
        // The hand is emptied afterwards so a later use(pos) clicks with nothing held.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return result;
    }

    /** A right click on the top of the block at {@code pos} with what the player holds. */
    InteractionResult use(BlockPos pos) {
        // The click sneaks only if the player already does, so a shift set by a test applies.
        return use(player, player.getMainHandItem(), pos, player.isShiftKeyDown());
    }

    BlockState at(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Puts a redstone block at {@code pos}, or takes it away. */
    void power(BlockPos pos, boolean on) {
        if (on) {
            level.setBlock(pos, Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        } else {
            // Taking the redstone block away drops nothing.
            level.destroyBlock(pos, false, null, 512);
        }
    }
}
