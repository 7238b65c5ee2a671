/*
 * Runs the /nerodecor gallery, grid and capture commands through the server's dispatcher, with a
 * fresh test world for each test. It then inspects the blocks, hub networks and player position
 * the commands leave behind. Every test starts with an operator at 0.5 0 0.5, so builds land at
 * the same origin and the coordinates in the expected messages are fixed. Each build is followed
 * by its clear variant, which must remove every placed block and the hub networks the build
 * created. The refusal test covers missing permission, nothing to clear, and builds that do not
 * fit.
 */
package za.co.weldedor.nerodecor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.command.showroom.BlockGrid;
import za.co.weldedor.nerodecor.command.showroom.Showroom;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.GlobeWorld;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlock;
import za.co.weldedor.nerodecor.registry.DecorBlocks;

/** The /nerodecor commands through the dispatcher the mod registers on the server, run by an operator at 0.5 0 0.5. */
class NeroDecorCommandsTest {
    /** Where the showroom and the grid start for a player at 0.5 0 0.5. */
    private static final BlockPos ORIGIN = new BlockPos(3, 0, 3);

    /**
     * start recreates these for each test in its own temporary folder, so no build carries over
     * between tests.
     */
    private TestWorld w;
    private ServerPlayer op;

    @BeforeEach
    void start(@TempDir Path world) {
        w = new TestWorld(world);
        // Permission level 4 makes this player an operator, while the guest in the refusal test
        // joins at 0.
        op = w.join("op", 4);
        op.setPos(0.5, 0, 0.5);
    }

    /**
     * Returns the registry path without its namespace, such as "station_plating".
     */
    private String block(BlockPos pos) {
        return BuiltInRegistries.BLOCK.getKey(w.level.getBlockState(pos).getBlock()).getPath();
    }

    /**
     * Reads the network id stored in the hub's block entity and looks that network up in the
     * world, so the position must hold a hub.
     */
    private HubNetwork network(BlockPos hub) {
        return w.network(((ChromaHubBlockEntity) w.level.getBlockEntity(hub)).networkId());
    }

    @Test
    void galleryBuildsTheEightBaysAndRunsTheirHooksAndClearRemovesTheHallAndItsHubNetworks() {
        // The reported extent of x 3 to 99, y -1 to 10 and z 3 to 15 starts at ORIGIN's x and z,
        // one block below its y.
        assertEquals(List.of("NeroDecor showroom built: 8 bays, 5467 blocks, from 3, -1, 3 to 99, 10, 15."
                + " Walk the corridor east; /nerodecor gallery clear removes it."), w.run(op, "/nerodecor gallery"));
        BlockPos airlock = Showroom.bayOrigin(ORIGIN, 4);
        // Both airlock doors stand open after the build, which shows the bays' hooks ran.
        assertTrue(w.level.getBlockState(airlock.offset(4, 0, 2)).getValue(BlockStateProperties.OPEN));
        assertTrue(w.level.getBlockState(airlock.offset(5, 0, 2)).getValue(BlockStateProperties.OPEN));
        HubNetwork corridor = network(Showroom.bayOrigin(ORIGIN, 5).offset(5, 0, 1));
        assertTrue(corridor.size() > 100);
        assertEquals("Showroom", corridor.scenes().activeScene().name());
        BlockPos worlds = Showroom.bayOrigin(ORIGIN, 6);
        assertEquals("station_plating", block(worlds.offset(1, 0, 6)));
        BlockState globe = w.level.getBlockState(worlds.offset(1, 1, 6));
        assertEquals(GlobeWorld.STATION, globe.getValue(WorldGlobeBlock.WORLD));

        List<String> out = w.run(op, "/nerodecor gallery clear");
        assertEquals(1, out.size());
        assertTrue(out.get(0).matches("NeroDecor showroom cleared \\(\\d+ blocks, 1 Chroma hub network\\(s\\),"
                + " 3, -1, 3 to 99, 10, 15\\)\\."), out.get(0));
        // Clearing drops the corridor's network from the store, not just the hub block.
        assertNull(ChromaNetworks.store(w.level).get(corridor.id()));
        // An empty level means every block the showroom placed was removed, hubs included.
        assertTrue(w.level.blockPositions().isEmpty());
    }

    @Test
    void gridShowsEveryBlockWithSwatchesAndTheChromaDemoAndClearRemovesIt() {
        // The expected count is every nerodecor block minus the neon shims: with 200 nerodecor
        // blocks and 4 shims, the message must say 196.
        int shown = -DecorBlocks.NEON_SHIMS.size();
        for (Block b : BuiltInRegistries.BLOCK) {
            shown += BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("nerodecor") ? 1 : 0;
        }
        List<String> out = w.run(op, "/nerodecor gallery grid");
        assertEquals(1, out.size(), out.toString());
        assertTrue(out.get(0).startsWith("NeroDecor block grid built: " + shown + " blocks in 13 collections,"), out.get(0));
        BlockGrid.Layout layout = BlockGrid.layout();
        BlockGrid.Row paint = layout.row(BlockGrid.PAINT_ROW);
        for (DecorColor c : DecorColor.values()) {
            // Swatches sit one per colour along x in ordinal order, starting FIRST_X into the
            // paint row, so ordinal 2 lies two blocks past the first swatch.
            BlockState swatch = w.level.getBlockState(ORIGIN.offset(paint.x0() + BlockGrid.FIRST_X + c.ordinal(), 0, paint.exhibitZ()));
            assertEquals(c, swatch.getValue(DecorProperties.COLOR));
        }
        BlockGrid.Row demo = layout.row(BlockGrid.CHROMA_DEMO_ROW);
        // 14 cubes, a 3-high light pillar, 5 light strips and 5 neon tubes.
        HubNetwork hub = network(ORIGIN.offset(demo.x0() + BlockGrid.FIRST_X, 0, demo.exhibitZ()));
        // Those four groups add up to 27 linked blocks.
        assertEquals(27, hub.size());
        assertEquals("Grid demo", hub.scenes().activeScene().name());

        out = w.run(op, "/nerodecor gallery grid clear");
        assertEquals(1, out.size());
        assertTrue(out.get(0).matches("NeroDecor block grid cleared \\(\\d+ blocks, 1 Chroma hub network\\(s\\)\\)\\."), out.get(0));
        assertTrue(w.level.blockPositions().isEmpty());
    }

    @Test
    void captureGotoMovesThePlayerToAPresetOfTheBuiltTarget() {
        w.run(op, "/nerodecor gallery");
        // A successful goto prints nothing, and this viewpoint puts the player at 3.5 3 3.5 with a
        // yaw of -72.
        assertEquals(List.of(), w.run(op, "/nerodecor capture goto showroom_corridor"));
        assertEquals(3.5, op.getX(), 1e-6);
        assertEquals(3.0, op.getY(), 1e-6);
        assertEquals(3.5, op.getZ(), 1e-6);
        assertEquals(-72f, op.getYRot());
        assertEquals(List.of("No capture viewpoint named nosuch."), w.run(op, "/nerodecor capture goto nosuch"));
        // A viewpoint for an unbuilt target is refused and leaves the player where the corridor
        // goto put them.
        assertEquals(List.of("No NeroDecor block grid has been built in this dimension since the server started;"
                + " run /nerodecor gallery grid first."), w.run(op, "/nerodecor capture goto grid_overview"));
        assertEquals(3.5, op.getX(), 1e-6);
        // The player goes back to the start position before the showroom this test built is
        // cleared.
        op.setPos(0.5, 0, 0.5);
        w.run(op, "/nerodecor gallery clear");
    }

    /**
     * Every refusal must leave the world as it was, which the empty level at the end confirms.
     */
    @Test
    void refusals() {
        // Not a player, not an operator: the command tree does not offer the nodes.
        assertThrows(CommandSyntaxException.class, () -> w.server.getCommands().getDispatcher()
                .execute("nerodecor gallery", new CommandSourceStack(null)));
        ServerPlayer guest = w.join("guest", 0);
        for (String command : List.of("gallery", "gallery grid", "capture goto showroom_corridor")) {
            // Each command sent by a guest yields exactly one output line, and only that count is
            // checked.
            assertEquals(1, w.run(guest, "/nerodecor " + command).size());
        }
        // Nothing built.
        assertEquals(List.of("No NeroDecor showroom has been built in this dimension since the server started,"
                + " so there is nothing to clear. Nothing was changed."), w.run(op, "/nerodecor gallery clear"));
        assertEquals(List.of("No NeroDecor block grid has been built in this dimension since the server started,"
                + " so there is nothing to clear. Nothing was changed."), w.run(op, "/nerodecor gallery grid clear"));
        assertEquals(List.of("No NeroDecor showroom has been built in this dimension since the server started;"
                + " run /nerodecor gallery first."), w.run(op, "/nerodecor capture goto showroom_corridor"));
        // No room under the build height.
        op.setPos(0.5, 315, 0.5);
        // At y 315 both builds are refused before placing anything.
        assertEquals(List.of("The showroom does not fit inside the build height here."), w.run(op, "/nerodecor gallery"));
        assertEquals(List.of("The block grid does not fit inside the build height here."), w.run(op, "/nerodecor gallery grid"));
        assertTrue(w.level.blockPositions().isEmpty());
    }
}
