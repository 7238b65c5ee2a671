package za.co.weldedor.nerodecor.client.screen.chroma;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.editor.HubAction;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;
import za.co.weldedor.nerodecor.chroma.net.ChromaHubNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaPayloads;

/**
 * Client seam of the Chroma hub. Keeps a handle to the open screen so {@code HubDetail}
 * deliveries for the same network refresh it in place rather than re-opening it.
 */
public final class ChromaHubClient {
    /**
     * Only one hub screen is tracked at a time; closed() clears it only for the same instance, so
     * a late close from an old screen cannot drop the handle of a newer one.
     */
    private static ChromaHubScreen open;

    private ChromaHubClient() {}

    public static void onDetail(byte[] data) {
        Optional<HubDetail> detail = HubDetail.decode(data);
        // A detail that fails to decode is dropped with no screen change.
        if (detail.isEmpty()) return;
        HubDetail d = detail.get();
        // A detail for a different network replaces the screen instead of refreshing it, so stale
        // data from one network never mixes into another.
        if (open != null && open.network() == d.network()) {
            open.refresh(d);
        } else {
            show(new ChromaHubScreen(d));
        }
    }

    static void opened(ChromaHubScreen screen) { open = screen; }

    static void closed(ChromaHubScreen screen) {
        if (open == screen) open = null;
    }

    static void show(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    /** Sends one hub action to the server. */
    static void send(HubAction action) {
        ChromaNet.sendToServer(new ChromaHubNet.Action(action.encode()));
    }

    /** Sends a recolour as op batches, then requests a refresh. */
    static void sendOps(long network, List<ChromaOpBatch> batches) {
        for (var batch : batches) {
            ChromaNet.sendToServer(new ChromaPayloads.Ops(
                    ChromaSyncCodec.encodeOps(network, batch)));
        }
        // The refresh goes after every batch so that the detail it brings back reflects the whole
        // recolour.
        send(HubAction.simple(network, HubAction.Kind.REFRESH, 0, 0));
    }
}
