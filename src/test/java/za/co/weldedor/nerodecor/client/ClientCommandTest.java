/*
 * Tests the client-side /nerodecor capture command. The showroom tour is run to the end by pumping
 * client ticks. The test then checks the screenshots it saved, the server commands it sent, and
 * that the player's game mode and position are put back. A second test covers refusals: a player
 * without operator rights, and a count above 64.
 */
package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.GameType;

import za.co.weldedor.nerodecor.client.capture.CaptureSession;

/**
 * The client's /nerodecor: the capture tour runs on the client, driving the player through server
 * commands and saving screenshots.
 */
class ClientCommandTest {
    @TempDir
    Path dir;

    @Test
    void captureShowroomWalksThePresetsAndWritesItsPictures() throws Exception {
        ClientWorld w = new ClientWorld(dir);
        w.player.setPos(0.5, 1, 0.5);
        // Builds the showroom first; clearing the list afterwards leaves only the commands the
        // capture sends.
        w.mc.getConnection().sendCommand("nerodecor gallery"); // the showroom the presets look at
        w.sentCommands.clear();
        w.mc.getConnection().sendCommand("nerodecor capture showroom 2");
        assertTrue(CaptureSession.running());
        // Pumps client ticks until the session ends, with a 30-second bound so a stuck tour fails
        // instead of hanging.
        for (long end = System.currentTimeMillis() + 30_000; CaptureSession.running() && System.currentTimeMillis() < end; ) {
            w.mc.runTick(); // the capture thread's game calls run on the client thread
            Thread.sleep(20);
        }
        assertFalse(CaptureSession.running());
        File[] shots = new File(dir.toFile(), "screenshots/nerodecor").listFiles();
        assertNotNull(shots);
        assertEquals(List.of("showroom_1_reactor_hall.png", "showroom_corridor.png"),
                Arrays.stream(shots).map(f -> f.getName().replaceFirst("^[0-9-]+_", "")).sorted().toList());
        // ImageIO.read returns null when the file is not a readable image.
        assertNotNull(javax.imageio.ImageIO.read(shots[0]));
        List<String> sent = w.sentCommands;
        assertTrue(sent.containsAll(List.of("gamemode spectator", "nerodecor capture goto showroom_corridor",
                "nerodecor capture goto showroom_1_reactor_hall", "gamemode survival")), sent.toString());
        assertEquals(GameType.SURVIVAL, w.player.gameMode(), "the game mode is restored");
        assertEquals(0.5, w.player.getX(), 1e-3, "and the player is put back");
    }

    @Test
    void captureRefusals() {
        ClientWorld w = new ClientWorld(dir);
        w.player.setPermissionLevel(0);
        // Resends the command tree for the player at level 0, so the client sees the lowered
        // rights.
        w.mc.getConnection().setCommands(w.server.getCommands().getDispatcher().getRoot(), w.player.createCommandSourceStack());
        w.mc.getConnection().sendCommand("nerodecor capture grid");
        assertFalse(CaptureSession.running());
        assertTrue(w.player.messages.get(0).toString().contains("needs operator rights"), w.player.messages.toString());
        w.mc.getConnection().sendCommand("nerodecor capture grid 65");
        assertTrue(w.player.messages.get(1).toString().contains("65"), "a count past 64 is a syntax error on the client");
        // Neither refusal reached the server.
        assertEquals(List.of(), w.sentCommands);
    }
}
