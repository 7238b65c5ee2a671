/*
 * Runs the chroma server features end to end in a ChromaWorld. Each test places a hub and cubes,
 * uses items, and sends the payloads a client would send. It then checks chat lines, block states,
 * the stored networks and the client-side sync state. said returns a player's chat lines since the
 * last call, so a bare said(op) clears them before an assertion. Each test gets a fresh world in
 * its own temporary folder. The restart test reuses that folder for a second server.
 */
package za.co.weldedor.nerodecor.chroma.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.hold;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.said;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.send;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.chroma.editor.HubAction;
import za.co.weldedor.nerodecor.chroma.net.ChromaHubNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaPayloads;
import za.co.weldedor.nerodecor.chroma.net.ChromaSceneEdits;
import za.co.weldedor.nerodecor.chroma.net.ChromaScenePayloads;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.content.block.ChromaCubeBlock;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.item.PaintGunItem;
import za.co.weldedor.nerodecor.content.item.SceneChipItem;
import za.co.weldedor.nerodecor.registry.ChromaContent;
import za.co.weldedor.nerolandcore.data.PlayerDataErasure;

/** Chroma on the server, one job each, as a player (and the client it plays) drives it; the hub stands at (0, 1, 0). */
class ChromaJobsTest {
    /**
     * Where w.hub(op, 0, 0) puts the hub; the network's anchor is this same point.
     */
    private static final BlockPos HUB = new BlockPos(0, 1, 0);

    /**
     * A fresh folder per test, holding saved data and privacy exports.
     */
    @TempDir
    Path folder;
    private ChromaWorld w;
    private ServerPlayer op;

    @BeforeEach
    void start() {
        w = new ChromaWorld(folder);
        op = w.op;
    }

    /**
     * Cube positions on the hub's row, at y 1 and z 0.
     */
    private static BlockPos at(int x) {
        return new BlockPos(x, 1, 0);
    }

    /** The hub editor's paint batch: palette entry 0 = red at brightness 7, used by the cube at (x, 1, 0). */
    private static void paintRed(long id, int x) {
        // Brightness 7 is what the light assertions expect later. The offset (x, 0, 0) from the
        // anchor (0, 1, 0) is the cube at (x, 1, 0).
        ChromaOpBatch batch = ChromaOpBatch.of(List.of(ChromaOp.setPaletteEntry(0, ChromaColor.of(255, 0, 0, 7)),
                ChromaOp.setIndex(RelativePos.pack(x, 0, 0), 0))).value();
        // Goes the way a client edit does: encoded with ChromaSyncCodec and delivered as an Ops
        // payload.
        send(new ChromaPayloads.Ops(ChromaSyncCodec.encodeOps(id, batch)));
    }

    /** op's hub with cubes from (2, 1, 0) to {@code last}, the first linked with op's linker. */
    private long hubLinkingCube2(BlockPos last) {
        // Fills cubes from (2, 1, 0) to last, binds op's linker to the hub, and links only the
        // cube at (2, 1, 0).
        long id = w.hub(op, 0, 0);
        w.cubes(at(2), last);
        w.bind(op, 0, 0);
        w.use(op, at(2), false);
        return id;
    }

    private static Scene scene(String name) {
        return new Scene(name, List.of(new ZoneAssignment(0, 0, new EffectProgram(EffectType.PULSE, EffectParams.builder().build()))));
    }

    @Test
    void placingAHubStartsANetwork() {
        long id = w.hub(op, 0, 0);
        // claimant also uses 0 for "no network", so a real id is nonzero.
        assertNotEquals(0L, id);
        HubNetwork n = w.network(id);
        assertTrue(n.active());
        assertEquals(op.getUUID(), n.owner());
        // The anchor is the hub's own position, and the volume is 48 x 32 x 48.
        assertArrayEquals(new int[] {0, 1, 0, 48, 32, 48},
                new int[] {n.anchorX(), n.anchorY(), n.anchorZ(), n.sizeX(), n.sizeY(), n.sizeZ()});
    }

    @Test
    void linkerBindsThenLinksAndUnlinksSingleBlocks() {
        long id = w.hub(op, 0, 0);
        w.cubes(at(2), at(2));
        w.bind(op, 0, 0);
        assertEquals(List.of("Linker bound to this hub."), said(op));
        // The bound network id is stored on the linker item itself.
        assertEquals(id, ChromaContent.LINKER_STATE.get(op.getMainHandItem()).network());
        w.use(op, at(2), false);
        assertEquals(List.of("Done."), said(op));
        assertEquals(id, ChromaNetworks.store(w.level).claimant(2, 1, 0));
        w.use(op, at(2), false);
        assertEquals(0L, ChromaNetworks.store(w.level).claimant(2, 1, 0), "a second click unlinks");
    }

    @Test
    void linkerModeBoxAndFlood() {
        long id = w.hub(op, 0, 0);
        w.cubes(at(2), at(5));
        w.cubes(new BlockPos(2, 1, 3), new BlockPos(4, 1, 3));
        w.bind(op, 0, 0);
        said(op);
        // The use with the flag set floods from (3, 1, 0) through touching cubes, x 2 to 5. The
        // row at z 3 does not touch them.
        w.use(op, at(3), true);
        assertEquals(List.of("Linked 4 block(s), 0 refused."), said(op), "the flood follows the touching cubes");
        // Using the linker in the air switches its mode.
        w.useInAir(op);
        assertEquals(List.of("Linker mode: box."), said(op));
        // Box corners (2, 1, 3) and (6, 1, 3) cover the three cubes at x 2 to 4, so 4 + 3 = 7
        // blocks are linked.
        w.use(op, new BlockPos(2, 1, 3), false);
        w.use(op, new BlockPos(6, 1, 3), false);
        assertEquals(List.of("First corner set; use the opposite corner to link the box.", "Linked 3 block(s), 0 refused."), said(op));
        assertEquals(7, w.network(id).size());
    }

    @Test
    void paintGunCyclesPaintsAndSamples() {
        w.cubes(at(2), at(3));
        // Gives the cube at (3, 1, 0) the sixth DecorColor, so sampling has something other than
        // the default to read.
        w.level.setBlock(at(3), w.level.getBlockState(at(3)).setValue(DecorProperties.COLOR, DecorColor.values()[5]), Block.UPDATE_ALL);
        hold(op, ChromaContent.PAINT_GUN.get());
        // A use in the air steps the gun's colour; from a fresh gun this lands on White.
        w.useInAir(op);
        assertEquals(List.of("Paint colour: White"), said(op));
        w.use(op, at(2), false);
        assertEquals(DecorColor.WHITE, w.level.getBlockState(at(2)).getValue(DecorProperties.COLOR));
        // The test level records each sound with its position.
        assertEquals(List.of("minecraft:item.dye.use at 2, 1, 0"), w.level.sounds);
        // The flagged use samples the cube's colour into the gun instead of painting.
        w.use(op, at(3), true);
        assertEquals(DecorColor.values()[5], PaintGunItem.colour(op.getMainHandItem()));
        op.setShiftKeyDown(true);
        w.useInAir(op);
        assertEquals(DecorColor.values()[4], PaintGunItem.colour(op.getMainHandItem()), "sneaking steps back");
    }

    @Test
    void clientGetsSnapshotThenDeltasAndCubesTheirLight() {
        // Cubes at x 2 and 3, with only the first linked.
        long id = hubLinkingCube2(at(3));
        w.sync();
        assertArrayEquals(new int[] {0, 1, 0}, ChromaClientSync.anchorOf(id), "the snapshot came");
        // A linked cube with no palette entry yet emits full light, 15.
        assertEquals(15, w.level.getBlockState(at(2)).getValue(ChromaCubeBlock.LIGHT), "no palette yet: full light");
        paintRed(id, 2);
        w.sync();
        // The client colour map holds opaque red, read at the cube's world position.
        assertEquals(0xFFFF0000, ChromaClientSync.colors().argbAt(2, 1, 0));
        // Light follows the palette entry's brightness, 7.
        assertEquals(7, w.level.getBlockState(at(2)).getLightEmission());
        // Links the second cube, then sets its index to the existing entry 0.
        w.use(op, at(3), false);
        send(new ChromaPayloads.Ops(ChromaSyncCodec.encodeOps(id, ChromaOpBatch.of(List.of(
                ChromaOp.setIndex(RelativePos.pack(3, 0, 0), 0))).value())));
        w.sync();
        assertEquals(0xFFFF0000, ChromaClientSync.colors().argbAt(3, 1, 0), "a delta adds the second cube");
    }

    @Test
    void hubActionsApply() {
        long id = w.hub(op, 0, 0);
        send(new ChromaHubNet.Action(HubAction.named(id, HubAction.Kind.ADD_ZONE, 0, 0, "Stage").encode()));
        // ADD_ZONE appends after the default zone at index 0.
        assertEquals("Stage", w.network(id).zones().get(1).name());
        // The scene library serves the hub screen's slots.
        send(new ChromaHubNet.Action(HubAction.storeScene(id, 3, SceneCodec.encode(scene("Calm")).value()).encode()));
        // The stored scene was sent as SceneCodec bytes in the action's blob, for slot 3.
        assertEquals("Calm", w.network(id).scenes().scene(3).name());
        // b = 1 turns auto-adopt on, with no chat reply.
        send(new ChromaHubNet.Action(HubAction.simple(id, HubAction.Kind.SET_AUTO_ADOPT, 0, 1).encode()));
        assertEquals(List.of(), said(op));
        // A cube the owner places in the volume now joins the network.
        hold(op, ChromaContent.cubeItem());
        // Using the cube item on (4, 0, 0) places the cube above it at (4, 1, 0), inside the
        // volume.
        w.use(op, new BlockPos(4, 0, 0), false);
        assertEquals(id, ChromaNetworks.store(w.level).claimant(4, 1, 0));
    }

    @Test
    void sceneEditsSaveAndChipCopiesAndLoads() {
        long id = w.hub(op, 0, 0);
        // Saves into slot 1 and, with the last argument true, makes that slot active.
        send(new ChromaScenePayloads.SceneEdit(ChromaSceneEdits.encodeSave(id, 1, scene("Pulse"), true).value()));
        SceneSlots slots = w.network(id).scenes();
        assertEquals(1, slots.active());
        hold(op, ChromaContent.SCENE_CHIP_ITEM.get());
        // The flagged use on the hub copies the active scene onto the chip. The plain use
        // afterwards loads the chip's scene back into the library.
        w.use(op, HUB, true);
        assertEquals("Pulse", SceneChipItem.scene(op.getMainHandItem()).orElseThrow().name());
        w.use(op, HUB, false);
        assertEquals(List.of("Active scene copied to the chip.", "Scene loaded into slot 1."), said(op));
        // The chip's scene ends up in slot 0.
        assertEquals("Pulse", slots.scene(0).name());
    }

    @Test
    void aChipsTooltipTellsItsScene() {
        ItemStack chip = new ItemStack(ChromaContent.SCENE_CHIP_ITEM.get());
        assertEquals(List.of("Blank chip"), tooltip(chip));
        SceneChipItem.write(chip, scene("Pulse"));
        // The tooltip shows the scene name and zone count; an empty name shows as Unnamed.
        assertEquals(List.of("Scene: Pulse (1 zones)"), tooltip(chip));
        SceneChipItem.write(chip, scene(""));
        assertEquals(List.of("Scene: Unnamed (1 zones)"), tooltip(chip));
    }

    /** The lines the stack's item adds to a client's tooltip (no tooltip context, display or flag is made here). */
    private static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, null, null, line -> lines.add(line.getString()), null);
        return lines;
    }

    @Test
    void redstoneAtTheHubSwitchesScenes() {
        long id = w.hub(op, 0, 0);
        for (int slot = 0; slot < 2; slot++) {
            send(new ChromaScenePayloads.SceneEdit(ChromaSceneEdits.encodeSave(id, slot, scene("S" + slot), false).value()));
        }
        int[] redstone = new int[16];
        // One slot per redstone strength from 0 to 15: slot 1 for 0 to 14, and slot 0 for full
        // strength.
        Arrays.fill(redstone, 1);
        redstone[15] = 0;
        send(new ChromaScenePayloads.SceneEdit(ChromaSceneEdits.encodeTrigger(id, SceneSlots.Trigger.REDSTONE, redstone, new int[] {-1, -1, -1, -1})));
        SceneSlots slots = w.network(id).scenes();
        // Two ticks let the hub read its input. With no signal it picks slot 1.
        w.tick(2);
        assertEquals(1, slots.active());
        // A redstone block beside the hub gives full strength, selecting slot 0.
        w.level.setBlock(new BlockPos(-1, 1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        w.tick(2);
        assertEquals(0, slots.active());
        w.level.setBlock(new BlockPos(-1, 1, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        w.tick(2);
        assertEquals(1, slots.active());
    }

    @Test
    void privacyExportWritesThePlayersHubsThenCoolsDown() throws Exception {
        long id = w.hub(op, 0, 0);
        assertTrue(w.run(op, "/nerodecor privacy export").get(0).startsWith("Your Chroma data was exported to nerodecor/exports/"));
        // The export file is named by the player's UUID, under nerodecor/exports in the server
        // folder.
        Path file = folder.resolve("nerodecor/exports/" + op.getUUID() + ".json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(op.getUUID().toString(), json.get("subject").getAsString());
        JsonObject hub = json.getAsJsonArray("hubs_owned").get(0).getAsJsonObject();
        // Network ids are written in hex.
        assertEquals(Long.toHexString(id), hub.get("network").getAsString());
        // A second export within 60 s is refused.
        assertEquals(List.of("Please wait 60 s before exporting again."), w.run(op, "/nerodecor privacy export"));
    }

    @Test
    void operatorClaimsAnOrphanedNetwork() {
        ServerPlayer owner = w.join("owner", 4);
        long id = w.hub(owner, 0, 0);
        // Nothing can be claimed while the owner still exists.
        assertEquals(List.of("No orphaned network here to claim."), w.run(op, "/nerodecor chroma claim"));
        // Erasing the owner's data leaves the network orphaned, which is what makes it claimable.
        PlayerDataErasure.erase(w.server, owner.getUUID());
        assertTrue(w.network(id).orphaned());
        assertEquals(List.of("You now own this orphaned network."), w.run(op, "/nerodecor chroma claim"));
        assertEquals(op.getUUID(), w.network(id).owner());
    }

    @Test
    void networksLoadOnANewServerAndLoadedChunksRelight() {
        long id = hubLinkingCube2(at(2));
        paintRed(id, 2);
        // Writes the saved data into the folder, so the second server can read it back.
        w.level.getDataStorage().saveAndJoin();

        // A second server on the same folder, with its own overworld level.
        MinecraftServer again = new MinecraftServer(folder);
        ServerLevel level = new ServerLevel(again, Level.OVERWORLD);
        again.addLevel(level);
        HubNetwork n = ChromaNetworks.store(level).get(id);
        assertEquals(op.getUUID(), n.owner());
        assertEquals(1, n.size());
        // The palette, with red at brightness 7, comes back with the network.
        assertEquals(7, n.palette().get(0).brightness());
        // The loaded network is relit at once, before the cube's chunk is there; the chunk's load relights it.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(again);
        level.setBlock(at(2), ChromaContent.CUBE.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunk(0, 0));
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(again);
        // Only after the chunk load and another tick does the cube show brightness 7.
        assertEquals(7, level.getBlockState(at(2)).getValue(ChromaCubeBlock.LIGHT));
    }

    @Test
    void breakingTheHubDeactivatesItsNetwork() {
        long id = hubLinkingCube2(at(2));
        w.sync();
        // The network is kept after the hub breaks, but it is marked inactive.
        assertTrue(w.level.playerDestroyBlock(op, HUB));
        assertFalse(w.network(id).active());
        w.sync();
        // The next sync tells the client to drop that network.
        assertNull(ChromaClientSync.anchorOf(id), "the client's colours are cleared");
    }

    @Test
    void aBrokenHubsItemPlacedAgainReactivatesItsNetwork() {
        long id = hubLinkingCube2(at(2));
        assertTrue(w.level.playerDestroyBlock(op, HUB));
        w.tick(1); // op, standing there, picks up the dropped hub
        // Searches the 36 main inventory slots for the dropped hub item.
        ItemStack item = IntStream.range(0, 36).mapToObj(op.getInventory()::getItem)
                .filter(s -> s.is(ChromaContent.HUB_ITEM.get())).findFirst().orElseThrow();
        // The dropped item keeps its network id.
        assertEquals(id, ChromaContent.NETWORK_ID.get(item));
        // Placed on the block below, the hub returns to its old position and rejoins its network.
        w.use(op, item, HUB.below(), false);
        assertEquals(id, ((ChromaHubBlockEntity) w.level.getBlockEntity(HUB)).networkId());
        assertTrue(w.network(id).active());
    }
}
