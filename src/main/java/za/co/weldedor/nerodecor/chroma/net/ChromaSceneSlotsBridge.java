package za.co.weldedor.nerodecor.chroma.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * Serves the scene editor out of the real scene library.
 *
 * <p>{@link ChromaHubNet.SceneSlots} is the seam between the editor and the
 * scene library; this implementation answers it with {@link ChromaScenes}.</p>
 *
 * <p>The slot payload is the {@link SceneCodec} encoding, so the system keeps
 * one scene representation rather than an editor-only one.</p>
 */
public final class ChromaSceneSlotsBridge implements ChromaHubNet.SceneSlots {

    public static final ChromaSceneSlotsBridge INSTANCE = new ChromaSceneSlotsBridge();

    private ChromaSceneSlotsBridge() {
    }

    /** Installs the bridge. */
    public static void register() {
        ChromaHubNet.setSceneSlots(INSTANCE);
    }

    @Override
    public List<HubDetail.Slot> slots(final ServerLevel level, final HubNetwork network) {
        // Always eight entries, one per slot index, so the editor can address slots by position.
        final List<HubDetail.Slot> out = new ArrayList<>(za.co.weldedor.nerodecor.chroma.SceneSlots.SLOTS);
        for (int i = 0; i < za.co.weldedor.nerodecor.chroma.SceneSlots.SLOTS; i++) {
            final Scene scene = network.scenes().scene(i);
            if (scene == null) {
                // An empty name and body mark a free slot.
                out.add(new HubDetail.Slot("", new byte[0]));
                continue;
            }
            // A scene that fails to encode still keeps its name, with an empty body.
            final ChromaResult<byte[]> written = SceneCodec.encode(scene);
            out.add(new HubDetail.Slot(
                    scene.name(),
                    written.isOk() ? written.value() : new byte[0]));
        }
        return out;
    }

    @Override
    public int active(final ServerLevel level, final HubNetwork network) {
        return network.scenes().active();
    }

    @Override
    public ChromaVerdict activate(final ServerLevel level, final HubNetwork network, final int slot) {
        // Playing starts at the current game time, which becomes the scene's start tick.
        return ChromaScenes.play(ChromaNetworks.store(level), network, slot, level.getGameTime());
    }

    @Override
    public ChromaVerdict rename(final ServerLevel level, final HubNetwork network,
            final int slot, final String name) {
        return ChromaScenes.rename(ChromaNetworks.store(level), network, slot, name);
    }

    @Override
    public ChromaVerdict store(final ServerLevel level, final HubNetwork network,
            final int slot, final Scene scene) {
        // Stored without activating; false keeps the current playing slot unchanged.
        return ChromaScenes.store(ChromaNetworks.store(level), network, slot, scene, false, level.getGameTime());
    }
}
