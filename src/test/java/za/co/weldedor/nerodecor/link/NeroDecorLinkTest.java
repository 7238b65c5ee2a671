/*
 * Drives the started mod through the calls the companion library makes: NeroLinkRegistry snapshots
 * and actions, its event bus, DisplaySurfaces, and the PlayerDataErasure and PlayerDataExport
 * hooks. Each test gets a fresh HubWorld in a temporary folder, which start fills with a trusted
 * viewer and painter, eight flood-linked cubes and the Dusk scene playing in slot 0. Every
 * LinkEvent lands in one static list that start empties last, so a test sees only the events it
 * caused. The snapshot and act helpers put the hub's id into every request, and assertRefused
 * compares a refusal's error and message together.
 */
package za.co.weldedor.nerodecor.link;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;
import za.co.weldedor.nerolandcore.data.PlayerDataErasure;
import za.co.weldedor.nerolandcore.data.PlayerDataExport;
import za.co.weldedor.nerolandcore.link.LinkActionResult;
import za.co.weldedor.nerolandcore.link.LinkActionResult.Error;
import za.co.weldedor.nerolandcore.link.LinkEvent;
import za.co.weldedor.nerolandcore.link.NeroLinkRegistry;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;
import za.co.weldedor.nerolandcore.palette.Finish;
import za.co.weldedor.nerolandcore.palette.PaletteRegistry;

/**
 * What the companion library calls in the started mod: the link module's snapshots and actions, its events,
 * the display surfaces, and the player-data erasure and export hooks. The owner's hub has 8 linked cubes and
 * plays the scene "Dusk" in slot 0; a viewer and a painter are trusted on it.
 */
class NeroDecorLinkTest {
    /**
     * Shared by every test, since the one subscription below feeds it; start empties it and the
     * tests only read it after their own actions.
     */
    private static final List<LinkEvent> EVENTS = new CopyOnWriteArrayList<>();

    static {
        // A static block runs once per class load, so one listener serves every test instance
        // instead of one more being added for each test.
        NeroLinkRegistry.eventBus().subscribe(EVENTS::add);
    }

    private HubWorld world;
    private ServerPlayer viewer;
    private ServerPlayer painter;

    /**
     * The steps depend on their order: the roles are granted on the hub HubWorld has already
     * built, the cubes must exist before the linker floods from the first one, and the events are
     * cleared only after setup's own actions and tick.
     */
    @BeforeEach
    void start(@TempDir Path folder) {
        world = new HubWorld(folder);
        viewer = trusted("viewer", ChromaRole.VIEWER);
        painter = trusted("painter", ChromaRole.PAINTER);
        // Fills the row from x 1 to x 8, eight cubes, the count the hub, zone and snapshot
        // assertions expect.
        world.cubes(new BlockPos(1, 1, 1), new BlockPos(8, 1, 1));
        // A sneak-click floods from the first cube, so all eight adjacent cubes join the hub in
        // one action.
        world.link(new BlockPos(1, 1, 1), true);
        // Leaves Dusk active in slot 0, the state that actionsRefused and eventsReachTheBus start
        // from.
        world.loadScene();
        world.tick(1); // the module learns of the running server on its tick
        // Emptied last so that events raised during setup do not count in eventsReachTheBus's
        // totals.
        EVENTS.clear();
    }

    /**
     * The role is granted through the store in the owner's name, with the owner's UUID as the
     * granting player; the player joins first, so act finds them online.
     */
    private ServerPlayer trusted(String name, ChromaRole role) {
        ServerPlayer player = world.join(name, 0);
        ChromaNetworks.store(world.level).setTrust(world.network().id(), world.owner.getUUID(), player.getUUID(), role);
        return player;
    }

    private JsonObject snapshot(ServerPlayer player, String section) {
        // Every section gets the same parameters: the hub's id and a q of chroma_.
        return NeroLinkRegistry.snapshot(player.getUUID(), "nerodecor", section, Map.of("hub", world.hubId(), "q", "chroma_"));
    }

    /**
     * Parameters come as name and value pairs after the action, and Gson turns each value into
     * JSON: act(p, "apply_scene", "slot", 0) sends {"hub": id, "slot": 0}, while "first" in place
     * of 0 sends a JSON string. An odd count throws ArrayIndexOutOfBoundsException on the missing
     * value.
     */
    private LinkActionResult act(UUID player, String action, Object... params) {
        JsonObject body = new JsonObject();
        body.addProperty("hub", world.hubId());
        for (int i = 0; i < params.length; i += 2) {
            body.add((String) params[i], new Gson().toJsonTree(params[i + 1]));
        }
        return NeroLinkRegistry.execute(player, "nerodecor", action, body);
    }

    @Test
    void theStartRegistersTheModuleAndItsSwitchTurnsItOff() {
        // With the module on, the owner sees exactly the one hub that HubWorld built.
        assertEquals(1, snapshot(world.owner, "chroma_hubs").getAsJsonArray("hubs").size());
        HubWorld.config("link.enabled", "false");
        try {
            // Once switched off, the same request returns an empty object rather than an empty
            // hubs list.
            assertEquals(new JsonObject(), snapshot(world.owner, "chroma_hubs"));
        } finally {
            // Setting the key back to null in finally stops the switch from staying off for later
            // tests, even when the assertion fails.
            HubWorld.config("link.enabled", null);
        }
    }

    @Test
    void snapshotsOfEachSection() {
        // The finish's colour 0x12AB34 is expected back as the upper-case, six-digit hex string
        // #12AB34.
        PaletteRegistry.register(new Finish(Identifier.fromNamespaceAndPath("nerolandcore", "chroma_teal"), "Chroma teal",
                0x12AB34, true, 9, null));
        JsonObject palette = snapshot(world.owner, "palette");
        assertEquals("#12AB34", palette.getAsJsonArray("finishes").get(0).getAsJsonObject().get("hex").getAsString());
        assertEquals(DecorColor.values().length, palette.get("colors_available").getAsInt());
        assertEquals(16, palette.getAsJsonArray("legacy_neon").size());
        assertEquals("nerodecor:chroma_cube", palette.getAsJsonArray("legacy_neon").get(0).getAsJsonObject().get("block").getAsString());

        JsonObject blocks = snapshot(world.owner, "blocks");
        // Each block's id, model, collection and chroma flag are joined with spaces. The chroma
        // flag is appended as a JsonElement, so it prints as true or false without quotes, and the
        // blocks stay in the order the snapshot gives them.
        assertEquals("[nerodecor:chroma_cube cube chroma true, nerodecor:chroma_hub custom chroma false]",
                blocks.getAsJsonArray("blocks").asList().stream().map(e -> e.getAsJsonObject()).map(b -> b.get("id").getAsString()
                        + " " + b.get("model").getAsString() + " " + b.get("collection").getAsString() + " " + b.get("chroma")).toList().toString());

        JsonObject hub = snapshot(world.owner, "chroma_hubs").getAsJsonArray("hubs").get(0).getAsJsonObject();
        // getAsString turns the numeric block count into "8", so all four fields compare as one
        // list of strings.
        assertEquals(List.of(world.hubId(), "owner", "8", "Dusk"), List.of(hub.get("hub").getAsString(), hub.get("role").getAsString(),
                hub.get("blocks").getAsString(), hub.get("active_scene_name").getAsString()));
        assertEquals(8, snapshot(world.owner, "chroma_zones").getAsJsonArray("zones").get(0).getAsJsonObject().get("blocks").getAsInt());
        JsonObject scenes = snapshot(viewer, "chroma_scenes");
        assertEquals(8, scenes.getAsJsonArray("slots").size());
        // Read as the viewer, whose role is enough to see the scenes: there are eight slots, and
        // loadScene has marked slot 0 active.
        assertTrue(scenes.getAsJsonArray("slots").get(0).getAsJsonObject().get("active").getAsBoolean());

        // Someone with no role sees no hub, and a hub section answers as for no hub at all.
        ServerPlayer stranger = world.join("stranger", 0);
        assertEquals(0, snapshot(stranger, "chroma_hubs").getAsJsonArray("hubs").size());
        assertFalse(snapshot(stranger, "chroma_scenes").has("hub"));
    }

    @Test
    void eachActionChangesTheHub() {
        HubNetwork network = world.network();
        // The painter's lower-case #00ff00 reads back from zone 0 as upper-case #00FF00.
        assertTrue(act(painter.getUUID(), "set_zone_colour", "zone", 0, "colour", "#00ff00").isOk());
        assertEquals("#00FF00", ChromaLinkSections.zoneColour(network, 0).toHex());
        // The result carries the updated hub, so the brightness is checked in the returned data
        // and again in palette entry 0.
        LinkActionResult bright = act(world.owner.getUUID(), "set_brightness", "value", 7);
        assertEquals(7, bright.data().getAsJsonObject("hub").get("brightness").getAsInt());
        assertEquals(7, network.palette().get(0).brightness());
        // Turning the animation off leaves no active scene, shown as -1.
        assertTrue(act(trusted("admin", ChromaRole.ADMIN).getUUID(), "toggle_animation").isOk());
        assertEquals(-1, network.scenes().active());
        // A fresh painter acts here because the first painter has already acted in this test, and
        // actionsRefused shows that one player's second quick action is refused as rate_limited.
        assertTrue(act(trusted("painter2", ChromaRole.PAINTER).getUUID(), "apply_scene", "slot", 0).isOk());
        assertEquals(0, network.scenes().active());
    }

    @Test
    void actionsRefused() {
        // A random UUID is trusted as painter but never joins, so it holds the role while offline.
        UUID offline = UUID.randomUUID();
        ChromaNetworks.store(world.level).setTrust(world.network().id(), world.owner.getUUID(), offline, ChromaRole.PAINTER);
        // The viewer is trusted but its role is too low, which gives the token role, unlike
        // not_owner for someone with no role at all.
        assertRefused(Error.NOT_OWNER, "role", act(viewer.getUUID(), "toggle_animation"));
        assertRefused(Error.PLAYER_OFFLINE_REQUIRED, "offline", act(offline, "toggle_animation"));
        // The slot arrives as the JSON string "first" instead of a number.
        assertRefused(Error.VALIDATION, "bad_params", act(painter.getUUID(), "apply_scene", "slot", "first"));
        // Refused as rate_limited right after the painter's previous action, which was itself
        // refused, so a refused attempt still counts toward the limit.
        assertRefused(Error.VALIDATION, "rate_limited", act(painter.getUUID(), "toggle_animation"));
        // A body of 1,100 characters is refused as too_large even for an unknown, offline player
        // with no role, so the size check comes before the player checks.
        assertRefused(Error.VALIDATION, "too_large", act(UUID.randomUUID(), "set_zone_colour", "colour", "#".repeat(1100)));
        // A stranger who joined but holds no role gets not_owner.
        assertRefused(Error.NOT_OWNER, "not_owner", act(world.join("stranger", 0).getUUID(), "toggle_animation"));
        // Slot 0 from setup is still active, so none of the refusals changed the hub.
        assertEquals(0, world.network().scenes().active(), "nothing changed");
    }

    private static void assertRefused(Error error, String token, LinkActionResult result) {
        // Error and message are joined with a space so that one comparison reports both, as in
        // "VALIDATION rate_limited".
        assertEquals(error + " " + token, result.error() + " " + result.message());
    }

    @Test
    void eventsReachTheBus() {
        HubNetwork network = world.network();
        // There is one entry per redstone signal strength from 0 to 15, each holding a slot to
        // play or -1 to stop; here only full strength 15 plays slot 0.
        int[] redstone = new int[16];
        Arrays.fill(redstone, -1);
        redstone[15] = 0;
        // Binds that table to the hub's scene slots as a redstone trigger, set in the owner's
        // name.
        ChromaScenes.setTrigger(ChromaNetworks.store(world.level), network.id(), world.owner.getUUID(),
                SceneSlots.Trigger.REDSTONE, redstone, null);
        world.tick(2); // no signal: the trigger stops the scene
        // A redstone block beside the hub gives it full signal.
        world.level.setBlock(world.hub.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(2); // full signal: slot 0 again, but a second trigger within a second is not told
        // Breaking the hub ends the sequence with hub_broken.
        world.level.playerDestroyBlock(world.owner, world.hub);
        // Only the viewer's events are kept; a payload with no slot prints null, because get
        // returns null for a missing key.
        List<String> seen = EVENTS.stream().filter(e -> e.player().equals(viewer.getUUID()))
                .map(e -> e.payload().get("type").getAsString() + " " + e.payload().get("slot")).toList();
        // The first firing sends trigger_fired and scene_changed, both with -1. The second firing
        // comes within a second and adds only scene_changed 0, and breaking the hub adds
        // hub_broken.
        assertEquals(List.of("trigger_fired -1", "scene_changed -1", "scene_changed 0", "hub_broken null"), seen);
        // The owner, the viewer and the painter each get every event, so four seen events mean
        // twelve in all.
        assertEquals(3 * seen.size(), EVENTS.size(), "the owner and the painter get each too");
    }

    @Test
    void displaysShowTheTextPushedToTheirAddress() {
        // Both surface blocks go through the same steps at separate spots, holo_table at z -3 and
        // wall_screen at z -5.
        for (String id : List.of("holo_table", "wall_screen")) {
            BlockPos pos = new BlockPos(-3, 1, id.startsWith("holo") ? -3 : -5);
            world.level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // Using the item against the stone below places the surface block at pos.
            HubWorld.use(world.owner, new ItemStack(HubWorld.item(id)), pos.below(), false);
            // The text is pushed by address through DisplaySurfaces and read back from the block
            // entity.
            DisplaySurfaces.get(SurfaceBlockEntity.address(world.level, pos)).setText(Component.literal("Deck " + id));
            assertEquals("Deck " + id, ((SurfaceBlockEntity) world.level.getBlockEntity(pos)).display().text());
            world.level.playerDestroyBlock(world.owner, pos);
            // Once the block is broken, its address no longer resolves to a surface.
            assertNull(DisplaySurfaces.get(SurfaceBlockEntity.address(world.level, pos)));
        }
    }

    @Test
    void erasureOrphansThePlayersHubsAndExportListsThem() {
        UUID owner = world.owner.getUUID();
        // The mod's part of the export sits under its nerodecor key.
        JsonObject export = PlayerDataExport.export(world.server, owner).getAsJsonObject("nerodecor");
        String network = export.getAsJsonArray("hubs_owned").get(0).getAsJsonObject().get("network").getAsString();
        // Parsed as unsigned, so an id with its top bit set still round-trips from the hex string.
        assertEquals(world.network().id(), Long.parseUnsignedLong(network, 16)); // hex, not padded as the link's hub ids
        PlayerDataErasure.erase(world.server, owner);
        // Erasure orphans the hub instead of deleting it: the network still exists, with NO_OWNER
        // as its owner.
        assertTrue(world.network().orphaned());
        assertEquals(HubNetwork.NO_OWNER, world.network().owner());
        // After erasure the export holds nothing for this player, not even an empty nerodecor
        // entry.
        assertEquals(new JsonObject(), PlayerDataExport.export(world.server, owner));
    }
}
