/*
 * Saves a world holding a hub, a powered iris hatch, a holo sign with formatted text and an icon,
 * and a projector that has been used. It then loads the folder into a fresh TestWorld and checks
 * that each block entity's data came back. A second test writes level.json by hand with an iris
 * hatch that has only its opening flag, and checks that it loads as a door with no animation.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;

/** Block-entity data written into the world folder and read back by a new server, through the mod's own save and load. */
class BlockEntityDataTest {
    @TempDir
    Path dir;

    @Test
    void hubDoorSignAndProjectorComeBackAfterARestart() throws IOException {
        ContentWorld w = new ContentWorld(dir);
        BlockPos hub = new BlockPos(6, 1, 6);
        long network = w.hub(w.player, hub.getX(), hub.getZ());
        BlockPos pos = new BlockPos(0, 1, 0);
        w.place(block("iris_hatch"), pos.below(), Direction.UP);
        w.tick(5);
        // Powering the block north of the hatch after five ticks starts the opening, which is why
        // animStart reads back as 5.
        w.power(pos.relative(Direction.NORTH), true);
        BlockPos signPos = new BlockPos(2, 1, 0);
        w.place(block("holo_sign"), signPos.below(), Direction.UP);
        HoloSignBlockEntity sign = (HoloSignBlockEntity) w.level.getBlockEntity(signPos);
        // Neither the section-sign code nor the outer spaces survive, so the lines load as "DECK
        // 3" and "mess hall ->".
        sign.setLines("\u00a7cDECK 3", "  mess hall ->  ");
        sign.setIcon(Identifier.fromNamespaceAndPath("nerodecor", "icons/rocket"));
        BlockPos projector = new BlockPos(4, 1, 0);
        w.place(block("holo_projector"), projector.below(), Direction.UP);
        // Using the projector once leaves it disabled, and the reload must keep that state.
        w.use(projector);
        w.level.save();

        // A second world on the same folder reads what save wrote, and it shares nothing with w
        // but the files.
        TestWorld again = new TestWorld(dir);
        again.level.load();
        assertEquals(network, ((ChromaHubBlockEntity) again.level.getBlockEntity(hub)).networkId());
        DoorAnimBlockEntity door = (DoorAnimBlockEntity) again.level.getBlockEntity(pos);
        assertEquals(5L, door.animStart());
        assertTrue(door.opening() && door.powered());
        HoloSignBlockEntity loaded = (HoloSignBlockEntity) again.level.getBlockEntity(signPos);
        assertEquals("DECK 3", loaded.line(0));
        assertEquals("mess hall ->", loaded.line(1));
        assertEquals(5, loaded.display().icon());
        assertFalse(((HoloProjectorBlockEntity) again.level.getBlockEntity(projector)).enabled());
    }

    @Test
    void aDoorSavedBeforeItsAnimationKeysExistedLoadsAsNoAnimation() throws IOException {
        // No animation start or power keys are written, only the opening flag.
        Files.writeString(dir.resolve("level.json"),
                "{\"blocks\": [{\"pos\": [0, 1, 0], \"block\": \"nerodecor:iris_hatch\", \"data\": {\"opening\": true}}]}");
        TestWorld w = new TestWorld(dir);
        w.level.load();
        DoorAnimBlockEntity door = (DoorAnimBlockEntity) w.level.getBlockEntity(new BlockPos(0, 1, 0));
        assertTrue(door.opening());
        // At tick 7, transition returns -1, the no-animation value this test expects.
        assertEquals(-1.0F, door.transition(7.0F, IrisHatchBlock.DURATION));
    }
}
