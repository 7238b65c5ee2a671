/*
 * Tests the fold that turns legacy neon shims into the Chroma cube of the same dye, on each path a
 * shim can reach the game: placing its item, an item entity lying in the world, a stack in a
 * player's inventory, and a block in a loaded chunk. Each test gets a new ContentWorld, so a fold
 * done in one cannot show up in another. Item checks require the cube item, the same count and the
 * dye in the COLOR component; block checks require the cube block with the dye in its COLOR
 * property.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.content.block.NeonShimBlock;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/** The neon fold: a legacy shim, as a block or a stack, becomes the Chroma cube in its dye wherever the game meets it. */
class NeonFoldTest {
    @TempDir
    Path dir;
    private ContentWorld w;

    @BeforeEach
    void start() {
        w = new ContentWorld(dir);
    }

    private static Block shim(DecorColor dye) {
        // Shim ids are "neon_" followed by the dye's serialized name.
        return block("neon_" + dye.getSerializedName());
    }

    private static void assertCubes(DecorColor dye, int count, ItemStack stack) {
        assertTrue(stack.is(ChromaContent.cubeItem()), stack.toString());
        // The fold must keep the stack's count as it is.
        assertEquals(count, stack.getCount());
        assertEquals(dye, ModDataComponents.COLOR.get(stack));
    }

    private static void assertCube(DecorColor dye, BlockState state) {
        assertTrue(state.is(ChromaContent.CUBE.get()), state.toString());
        assertEquals(dye, state.getValue(DecorProperties.COLOR));
    }

    @Test
    void aShimPlacesAsACube() {
        w.place(shim(DecorColor.LIME), new BlockPos(0, 0, 0), Direction.UP);
        assertCube(DecorColor.LIME, w.at(new BlockPos(0, 1, 0)));
    }

    @Test
    void aShimStackLyingInTheWorldFoldsOnItsTick() {
        // Three red shims dropped at 5.5, 1, 5.5 must be three red cubes after one tick.
        ItemEntity item = new ItemEntity(w.level, 5.5, 1, 5.5, new ItemStack(shim(DecorColor.RED), 3));
        w.level.addFreshEntity(item);
        w.tick(1);
        assertCubes(DecorColor.RED, 3, item.getItem());
    }

    @Test
    void aShimStackInAnInventoryFoldsInItsSlot() {
        // Slot 4 holds two blue shims, which must be two blue cubes in the same slot after one
        // tick.
        w.player.getInventory().setItem(4, new ItemStack(shim(DecorColor.BLUE), 2));
        w.tick(1);
        assertCubes(DecorColor.BLUE, 2, w.player.getInventory().getItem(4));
    }

    @Test
    void aShimBlockInALoadedChunkFoldsOnTheNextServerTick() {
        BlockPos pos = new BlockPos(2, 1, 2);
        w.level.setBlock(pos, shim(DecorColor.PURPLE).defaultBlockState(), Block.UPDATE_ALL);
        // The chunk load event is fired by hand for chunk 0, 0, which holds the shim at 2, 1, 2;
        // the block must still be a shim straight after, and a cube only after a tick.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(w.level, w.level.getChunk(0, 0));
        assertInstanceOf(NeonShimBlock.class, w.at(pos).getBlock(), "queued, not folded during the load");
        w.tick(1);
        assertCube(DecorColor.PURPLE, w.at(pos));
    }
}
