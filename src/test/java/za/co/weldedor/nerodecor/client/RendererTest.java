/*
 * Checks what the client's block-entity renderers draw: each test builds a ClientWorld in the
 * temporary directory, places or configures blocks, then runs one frame's block-entity pass
 * through frame() and inspects the submitted vertices. quads() turns the vertex count into a quad
 * count, and doorCycle() drives a door through open and close with fixed tick counts. Assertions
 * read camera-relative vertex positions, texture coordinates and packed colours rather than
 * pixels. Hub tests must tick the world before a scene's colours show, since the client only draws
 * after the scene arrives.
 */
package za.co.weldedor.nerodecor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.net.ChromaScenePayloads;
import za.co.weldedor.nerodecor.chroma.net.ChromaSceneEdits;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;
import za.co.weldedor.nerodecor.registry.collections.BulkheadHoloCommandBlocks;

/**
 * The block-entity renderers the client entry registers, run by the frame's block-entity pass on
 * the client level: what each submits for its block entity's states.
 */
class RendererTest {
    /**
     * JUnit injects this directory; doorCycle() gives each door its own subdirectory so the five
     * worlds in one test stay apart.
     */
    @TempDir
    Path dir;

    /** One frame's block-entity pass, seen from above the player. */
    static SubmitNodeCollector frame(ClientWorld w) {
        SubmitNodeCollector c = new SubmitNodeCollector();
        // Vertex positions come out relative to this camera point, so a block at x=3 spans 2.5 to
        // 3.5 in the collector.
        BlockEntityRenderers.submitAll(w.mc.level, new Vec3(0.5, 2, 0.5), 0, c);
        return c;
    }

    /** The quads one frame's block-entity pass draws (four vertices make one). */
    private static int quads(ClientWorld w) {
        // Integer division, so 16 vertices give 4 quads and zero vertices give 0.
        return frame(w).vertices.size() / 4;
    }

    /** Whether quads are drawn: placed, opening, open, closing, closed. */
    private List<Boolean> doorCycle(String name, Supplier<Block> door, int duration) {
        ClientWorld w = new ClientWorld(dir.resolve(name));
        BlockPos pos = new BlockPos(3, 1, 3);
        // Ticking before placing keeps the door's first animation stamp off game time 0.
        w.level.tick(); // game time 0 reads as "never animated"
        // Using the block below with the door places it at pos.
        w.use(pos.below(), door.get());
        List<Boolean> drawn = new ArrayList<>(List.of(quads(w) > 0));
        // The first pass opens the door and the second closes it.
        for (int i = 0; i < 2; i++) {
            w.use(pos, null);
            w.level.tick();
            drawn.add(quads(w) > 0);
            // duration matches each door's movement length, so the next sample falls after the
            // movement ends.
            for (int t = 0; t < duration; t++) {
                w.level.tick();
            }
            drawn.add(quads(w) > 0);
        }
        return drawn;
    }

    @Test
    void doorsDrawTheirLeavesWhileMovingAndTheTrapdoorWhileOpen() {
        // Doors draw only mid-movement; the trapdoor, checked below, also draws while it rests
        // open.
        List<Boolean> moving = List.of(false, true, false, true, false);
        assertEquals(moving, doorCycle("sliding", () -> BulkheadHoloCommandBlocks.SLIDING_DOOR.get(), 10));
        assertEquals(moving, doorCycle("iris", () -> BulkheadHoloCommandBlocks.IRIS_HATCH.get(), 12));
        assertEquals(moving, doorCycle("shutter", () -> BulkheadHoloCommandBlocks.SHUTTER.get(), 16));
        assertEquals(moving, doorCycle("blast", () -> BulkheadHoloCommandBlocks.BLAST_DOOR.get(), 30));
        assertEquals(List.of(false, true, true, true, false),
                doorCycle("trapdoor", () -> BulkheadHoloCommandBlocks.PRESSURE_TRAPDOOR.get(), 8));
    }

    @Test
    void holoDisplaysDrawWhatTheirBlockEntitiesHold() {
        ClientWorld w = new ClientWorld(dir);
        BlockPos projector = new BlockPos(3, 1, 3);
        w.use(projector.below(), BulkheadHoloCommandBlocks.HOLO_PROJECTOR.get());
        assertTrue(quads(w) > 0, "a projector's beam is on when placed");
        w.use(projector, null);
        assertEquals(0, quads(w), "and off once toggled");
        // Each display is removed before the next is placed, so every later count sees only one
        // block entity.
        w.level.destroyBlock(projector, false, null, 512);

        BlockPos sign = new BlockPos(-3, 1, 3);
        w.use(sign.below(), BulkheadHoloCommandBlocks.HOLO_SIGN.get());
        assertEquals(0, quads(w), "a blank sign draws nothing");
        ((HoloSignBlockEntity) w.level.getBlockEntity(sign)).setLines("DECK 2", "");
        assertTrue(quads(w) > 0);
        w.level.destroyBlock(sign, false, null, 512);

        BlockPos table = new BlockPos(3, 1, -3);
        w.use(table.below(), BulkheadHoloCommandBlocks.HOLO_TABLE.get());
        assertTrue(quads(w) > 0);
        // A line wrapped to the full sixteen columns stays over the table top (2/16 to 14/16) on every side.
        ((SurfaceBlockEntity) w.level.getBlockEntity(table)).setText(Component.literal("DOCKING BAY FOUR NORTH"));
        // The table is at x=3, z=-3; world x 3+2/16=3.125 to 3+14/16=3.875 minus the camera's 0.5
        // gives 2.625 to 3.375, and z likewise gives -3.375 to -2.625.
        assertTrue(frame(w).vertices.stream().allMatch(v -> v.x >= 2.625f && v.x <= 3.375f && v.z >= -3.375f && v.z <= -2.625f));
        w.level.destroyBlock(table, false, null, 512);

        // Each world the globe cycles through is drawn with its own texture.
        BlockPos globe = new BlockPos(-3, 1, -3);
        w.use(globe.below(), BulkheadHoloCommandBlocks.WORLD_GLOBE.get());
        Set<String> textures = new HashSet<>();
        // Seven frames, using the globe after each, must yield seven distinct texture coordinates
        // on the first vertex.
        for (int i = 0; i < 7; i++) {
            SubmitNodeCollector c = frame(w);
            textures.add(c.vertices.get(0).u + "," + c.vertices.get(0).v);
            w.use(globe, null);
        }
        assertEquals(7, textures.size());
    }

    @Test
    void aWallScreenDrawsItsTextOnceFromItsCorner() {
        ClientWorld w = new ClientWorld(dir);
        // Builds a 2x2 stone wall at z=4 and puts a screen on the north face of each block, so the
        // screens sit at z=3.
        for (int x = 3; x < 5; x++) {
            for (int y = 1; y < 3; y++) {
                w.level.setBlock(new BlockPos(x, y, 4), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                ClientWorld.use(w.player, new ItemStack(BulkheadHoloCommandBlocks.WALL_SCREEN.get()),
                        ClientWorld.onFace(new BlockPos(x, y, 4), Direction.NORTH), false);
            }
        }
        assertEquals(0, quads(w), "blank");
        // Text goes on the screen at x=4, y=2; four quads for four letters shows the text is not
        // repeated on the other three screens.
        SurfaceBlockEntity far = (SurfaceBlockEntity) w.level.getBlockEntity(new BlockPos(4, 2, 3));
        far.setText(Component.literal("DOCK"));
        assertEquals(4, quads(w), "a quad per letter: one of the four blocks draws the text");
    }

    @Test
    void theHubLayerColoursItsNetworkedBlocksAsThePlayingSceneSays() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(3);
        w.use(ClientWorld.HUB, null);
        w.click(216, 73).click(336, 286).click(395, 105); // Scenes: store the effect (Breathe) in slot 1, play it
        w.key("escape");
        // Right after the menu closes the client has no scene yet, so the hub layer draws nothing.
        assertEquals(0, quads(w), "nothing until the scene reaches the client");
        EffectProgram breathe = (EffectProgram) n.scenes().scene(0).zone(0).program();
        // Packed RGB of the breath's two colours, used below as per-channel bounds.
        int a = breathe.params().primary().rgb(), b = breathe.params().secondary().rgb();
        assertEquals(40, breathe.params().periodTicks());

        w.tick(10); // a watcher scan sends the scene and the zone map
        Set<Integer> seen = new HashSet<>();
        // Forty ticks equals the effect's 40-tick period, so one whole breath is sampled.
        for (int t = 0; t < 40; t++) {
            w.tick(1);
            SubmitNodeCollector c = frame(w);
            assertTrue(c.vertices.size() >= 4);
            // The mask drops the top byte and keeps only RGB.
            int colour = c.vertices.get(0).color & 0xFFFFFF;
            assertTrue(c.vertices.stream().allMatch(v -> (v.color & 0xFFFFFF) == colour), "one zone, one colour");
            // Shifts 0, 8 and 16 pick blue, green and red; with red 0x20 in a and 0x80 in b, the
            // drawn red must lie within 0x20 to 0x80.
            for (int shift : new int[] {0, 8, 16}) {
                int ch = colour >> shift & 0xFF, ca = a >> shift & 0xFF, cb = b >> shift & 0xFF;
                assertTrue(ch >= Math.min(ca, cb) && ch <= Math.max(ca, cb), "between the two colours");
            }
            seen.add(colour);
        }
        assertTrue(seen.contains(b), "the breath peaks at the second colour");
        assertTrue(seen.size() > 10, "and moves every tick or so");
    }

    @Test
    void aPlayingHubsLightsPulseOnANoteNearbyAndSwellWhileAJukeboxPlays() {
        ClientWorld w = new ClientWorld(dir);
        HubNetwork n = w.hub(1);
        BlockPos note = new BlockPos(2, 1, 5), jukebox = new BlockPos(0, 1, 2);
        w.level.setBlock(note, Blocks.NOTE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        w.level.setBlock(jukebox, Blocks.JUKEBOX.defaultBlockState(), Block.UPDATE_ALL);
        // A still grey (no breath) at full brightness: its red is drawn as 100 times the music gain.
        EffectParams grey = EffectParams.builder().primary(ChromaColor.of(100, 100, 100, 15)).amplitude(0).build();
        Scene still = new Scene("Still", List.of(new ZoneAssignment(0, 0, new EffectProgram(EffectType.BREATHE, grey))));
        // Saves the still grey scene for hub n into scene slot 0 through the same edit payload the
        // client sends.
        ClientPlayNetworking.send(new ChromaScenePayloads.SceneEdit(ChromaSceneEdits.encodeSave(n.id(), 0, still, true).value()));
        // Ten ticks give the watcher scan time to send the scene to the client.
        w.tick(10);
        assertEquals(100, red(w), "at rest");

        // A redstone block beside the note block powers it and plays a note.
        w.level.setBlock(note.relative(Direction.SOUTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        List<Integer> pulse = new ArrayList<>();
        // Samples 0 to 32 cover the 32-tick decay plus the tick it ends.
        for (int t = 0; t < 33; t++) {
            w.tick(1);
            pulse.add(red(w));
        }
        // The note's beat: x1.25 at once, then x0.75 of the excess per tick, gone after 32 ticks.
        assertEquals(List.of(125, 119, 114, 111), pulse.subList(0, 4));
        assertEquals(100, pulse.get(32));

        // Setting HAS_RECORD is what marks the jukebox as playing here.
        w.level.setBlock(jukebox, w.level.getBlockState(jukebox).setValue(JukeboxBlock.HAS_RECORD, true), Block.UPDATE_ALL);
        Set<Integer> swell = new HashSet<>();
        // Forty ticks cover one whole swell, so both its floor and its peak are seen.
        for (int t = 0; t < 40; t++) {
            w.tick(1);
            swell.add(red(w));
        }
        // A 40-tick swell up to x1.08 while the record plays.
        assertEquals(100, swell.stream().mapToInt(Integer::intValue).min().orElseThrow());
        assertEquals(108, swell.stream().mapToInt(Integer::intValue).max().orElseThrow());
    }

    /** The red of the hub layer's colour in this frame (one zone, one colour). */
    private static int red(ClientWorld w) {
        // Bits 16 to 23 of the packed colour hold red; the first vertex is enough because the zone
        // draws one colour.
        return frame(w).vertices.get(0).color >> 16 & 0xFF;
    }
}
