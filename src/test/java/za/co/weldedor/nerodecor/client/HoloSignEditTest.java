/*
 * Drives a holo sign's editor through a client and a server world. The sign is placed, a client
 * right-click opens the editor, and typed text with a Done click sets the lines on the server. The
 * client's own block entity is then filled from the server's update. A second edit, sent from a
 * distant position, must be refused by the server.
 */
package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;

import za.co.weldedor.nerodecor.client.render.holo.HoloSignEditScreen;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.registry.collections.BulkheadHoloCommandBlocks;

/** The holo sign's editor: opened by the client's right-click, its lines set on the server by Done and sent back. */
class HoloSignEditTest {
    @TempDir
    Path dir;

    @Test
    void theEditScreenSetsTheSignsLinesOnTheServer() {
        ClientWorld w = new ClientWorld(dir);
        BlockPos pos = new BlockPos(2, 1, 2);
        // Placed on top of the block below pos, so the sign's block entity sits at pos.
        w.use(pos.below(), BulkheadHoloCommandBlocks.HOLO_SIGN.get());
        HoloSignBlockEntity sign = (HoloSignBlockEntity) w.level.getBlockEntity(pos);
        w.use(pos, null);
        assertNull(w.screen(), "the server's use opens nothing");
        w.mc.level.useItemOn(w.mc.player, InteractionHand.MAIN_HAND, ClientWorld.onFace(pos, Direction.UP));
        assertInstanceOf(HoloSignEditScreen.class, w.screen());
        // The typed section sign is dropped while the letter after it stays, which is why the
        // first line reads "Deck 2 cAft".
        w.mc.keyboardHandler.type("Deck 2 \u00a7cAft"); // the first line has the focus
        w.typeInto(320, 184, "Hangar").click(320, 214); // the second line, Done
        assertNull(w.screen());
        assertEquals("Deck 2 cAft", sign.line(0));
        assertEquals("Hangar", sign.line(1));
        HoloSignBlockEntity shown = (HoloSignBlockEntity) w.mc.level.getBlockEntity(pos);
        assertNotSame(sign, shown, "the client keeps its own copy");
        assertEquals("Hangar", shown.line(1), "filled from the server's update");

        // Forty blocks away on x and z, the client still sends the edit, and the server must
        // reject the Done.
        w.player.setPos(40, 1, 40);
        w.mc.level.useItemOn(w.mc.player, InteractionHand.MAIN_HAND, ClientWorld.onFace(pos, Direction.UP));
        w.mc.keyboardHandler.type("!");
        w.click(320, 214);
        assertEquals("Deck 2 cAft", sign.line(0), "an edit from out of reach is refused");
    }
}
