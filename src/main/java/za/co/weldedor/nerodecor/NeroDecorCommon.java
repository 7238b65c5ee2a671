package za.co.weldedor.nerodecor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.weldedor.nerodecor.chroma.net.ChromaSceneSlotsBridge;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.link.NeroDecorLinkModule;
import za.co.weldedor.nerodecor.registry.DecorRegistries;

/**
 * Loader-independent setup: the shared logger, and the one-time wiring every loader's entry point
 * runs once, before its own commands, networking and tick hooks.
 */
public final class NeroDecorCommon {

    /**
     * One shared logger named "nerodecor", used by every loader's code.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("nerodecor");

    private NeroDecorCommon() {
    }

    /**
     * Must run once per loader entry point, before that loader's own setup. The order below
     * matters, because each step relies on what the steps before it declared or registered.
     */
    public static void init() {
        // Config comes first: the Chroma schema entries are declared when their classes load.
        // NeroDecorConfig needs no call: it reads its file on first use, such as the link module's
        // switch below.
        ChromaConfig.bootstrap();
        // Content: sounds, blocks, items, block entities, the seat entity, components and the tab.
        DecorRegistries.init();
        // Privacy erasure and export hooks for the Chroma networks.
        ChromaNetworks.init();
        // The hub editor's scene slots are served from the real scene library.
        ChromaSceneSlotsBridge.register();
        // Last: the companion module describes blocks and networks registered above.
        NeroDecorLinkModule.init();
    }
}
