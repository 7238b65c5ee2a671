/*
 * Checks what the Chroma server refuses and the message the player gets for each refusal. Each
 * test builds a fresh world in a temp folder. Op places a hub at (0, 1, 0), and chroma cubes fill
 * x 2 to 7 on the same row. The tests then play players who bind linkers, click cubes and send
 * editor packets. They read each player's messages through said and look at the network's store.
 * Config keys are static shared state, so every test puts them back to their defaults afterwards.
 */
package za.co.weldedor.nerodecor.chroma.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.config;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.said;
import static za.co.weldedor.nerodecor.chroma.server.ChromaWorld.send;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.editor.HubAction;
import za.co.weldedor.nerodecor.chroma.net.ChromaHubNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaPayloads;
import za.co.weldedor.nerodecor.chroma.net.ChromaSceneEdits;
import za.co.weldedor.nerodecor.chroma.net.ChromaScenePayloads;
import za.co.weldedor.nerodecor.content.item.LinkerState;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/** What the Chroma jobs refuse, and what the player is told; op's hub stands at (0, 1, 0). */
class ChromaRefusalsTest {
    private static final String NO_PERMISSION = "You don't have permission to do that on this network.";

    /**
     * A fresh folder per test, so no network or claim carries over from an earlier test.
     */
    @TempDir
    Path folder;
    private ChromaWorld w;
    private ServerPlayer op;
    private long id;

    @BeforeEach
    void start() {
        w = new ChromaWorld(folder);
        op = w.op;
        id = w.hub(op, 0, 0);
        w.cubes(at(2), at(7));
    }

    @AfterEach
    void defaults() {
        // Null restores a key's default; without this a later test would inherit a lowered limit
        // or a disabled Chroma.
        for (String key : List.of("chroma.enabled", "chroma.maxHubsPerPlayer", "chroma.editsPerSecond")) {
            config(key, null);
        }
    }

    /**
     * Cubes on the hub's own row: y 1, z 0.
     */
    private static BlockPos at(int x) {
        return new BlockPos(x, 1, 0);
    }

    /** The hub editor's packets: a palette entry, a new zone, a scene slot cleared. */
    private void editorPackets() {
        // Three packets, one per editor job; a refused player gets one message for each.
        send(new ChromaPayloads.Ops(ChromaSyncCodec.encodeOps(id,
                ChromaOpBatch.of(List.of(ChromaOp.setPaletteEntry(0, ChromaColor.WHITE))).value())));
        send(new ChromaHubNet.Action(HubAction.named(id, HubAction.Kind.ADD_ZONE, 0, 0, "Stage").encode()));
        send(new ChromaScenePayloads.SceneEdit(ChromaSceneEdits.encodeClear(id, 0)));
    }

    @Test
    void noRightsOnAnotherPlayersNetwork() {
        ServerPlayer guest = w.join("guest", 4);
        // The sneak-click on op's hub is refused, so the guest's linker stays unbound; the next
        // line binds it by hand.
        w.bind(guest, 0, 0);
        assertEquals(List.of(NO_PERMISSION), said(guest));
        // A linker carrying the network's id anyway (a copied stack) links nothing.
        ChromaContent.LINKER_STATE.set(guest.getMainHandItem(), LinkerState.EMPTY.bound(id));
        w.use(guest, at(2), false);
        assertEquals(List.of(NO_PERMISSION), said(guest));
        w.use(guest, at(2), true); // a flood is refused with its reason, not a bare "Linked 0"
        assertEquals(List.of(NO_PERMISSION), said(guest));
        // The client now plays as guest, so the editor packets below come from guest rather than
        // op.
        ClientPlayNetworking.connect(guest);
        editorPackets();
        assertEquals(List.of(NO_PERMISSION, NO_PERMISSION, NO_PERMISSION), said(guest));
        assertEquals(0, w.network(id).size());
        assertEquals(0, w.network(id).palette().size());
        // One zone is already there when the network starts; the refused ADD_ZONE would have made
        // two.
        assertEquals(1, w.network(id).zones().size());
    }

    @Test
    void hubCap() {
        config("chroma.maxHubsPerPlayer", "1");
        // Discards the messages from setup, so the assertion sees only the refusal.
        said(op);
        // Op already owns the one hub the cap allows, so placing another returns id 0.
        assertEquals(0L, w.hub(op, 10, 0));
        assertTrue(w.level.getBlockState(new BlockPos(10, 1, 0)).isAir(), "the hub is not placed");
        assertEquals(List.of("You have reached your hub limit."), said(op));
    }

    @Test
    void outsideTheVolume() {
        w.cubes(at(30), at(30)); // the volume is 48 wide: offsets -24 to 23
        // Binds op's linker to the hub at (0, 1, 0) with a sneak-click.
        w.bind(op, 0, 0);
        said(op);
        w.use(op, at(30), false);
        assertEquals(List.of("That block is outside the hub's volume."), said(op));
    }

    @Test
    void anotherNetworksClaim() {
        w.bind(op, 0, 0);
        w.use(op, at(5), false);
        ServerPlayer other = w.join("other", 4);
        // Other's hub at x 10 covers x -14 to 33, so op's cubes lie in both volumes.
        assertNotEquals(0L, w.hub(other, 10, 0));
        w.bind(other, 10, 0);
        said(other);
        w.use(other, at(5), false);
        assertEquals(List.of("That block is linked to another hub."), said(other));
        // A flood stops at the claimed cube: only 6 and 7 of the row 2..7 are reached.
        w.use(other, at(6), true);
        // The claimed cube stops the flood without counting as refused.
        assertEquals(List.of("Linked 2 block(s), 0 refused."), said(other));
    }

    @Test
    void rateLimit() {
        // One edit per second: the first click spends it, and the second, in the same instant, is
        // refused.
        config("chroma.editsPerSecond", "1");
        w.bind(op, 0, 0);
        said(op);
        w.use(op, at(2), false);
        w.use(op, at(3), false);
        assertEquals(List.of("Done.", "Too many changes; slow down."), said(op));
        assertEquals(1, w.network(id).size());
    }

    @Test
    void chromaDisabledByConfig() {
        w.bind(op, 0, 0);
        said(op);
        // Turned off only after binding, so the bind itself still worked.
        config("chroma.enabled", "false");
        w.use(op, at(2), false);
        editorPackets();
        String off = "Chroma is turned off on this server.";
        // One message for the click plus one for each of the three editor packets.
        assertEquals(List.of(off, off, off, off), said(op));
        assertEquals(0, w.network(id).size());
        assertEquals(0L, w.hub(op, 10, 0), "a hub placed meanwhile starts no network");
    }
}
