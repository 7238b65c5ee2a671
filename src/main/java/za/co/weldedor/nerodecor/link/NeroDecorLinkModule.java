package za.co.weldedor.nerodecor.link;

import java.lang.ref.WeakReference;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.server.ChromaHooks;
import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerodecor.platform.Services;
import za.co.weldedor.nerolandcore.link.LinkModuleInfo;
import za.co.weldedor.nerolandcore.link.NeroLinkRegistry;

/**
 * NeroDecor's module in the nerolandcore NeroLink companion model.
 *
 * <p>{@link ChromaLinkSections} builds the {@code chroma_*} sections through
 * a {@link ChromaLinkSource}; {@link LiveChromaLink} backs it with the real
 * networks; {@link ChromaLinkActions} handles companion actions and
 * {@link ChromaLinkEvents} publishes events.
 *
 * <p>Registration failure is contained to the module (a log line, never a
 * crash): losing the companion surface must not take the blocks with it.
 */
public final class NeroDecorLinkModule {
    /** The wire identity of this module in the NeroLink bundle. */
    public static final String MODULE_ID = "nerodecor";

    /** The wire schema version this module advertises. */
    public static final int SCHEMA_VERSION = 2;

    public static final String SECTION_PALETTE = "palette";
    public static final String SECTION_BLOCKS = "blocks";
    /** Summaries of the hubs the caller may view. */
    public static final String SECTION_CHROMA_HUBS = "chroma_hubs";
    /** One hub's zones: name, channel, colour, block count. */
    public static final String SECTION_CHROMA_ZONES = "chroma_zones";
    /** One hub's 8 scene slots and which one is active. */
    public static final String SECTION_CHROMA_SCENES = "chroma_scenes";
    public static final List<String> SECTIONS = List.of(
        SECTION_PALETTE, SECTION_BLOCKS, SECTION_CHROMA_HUBS,
        SECTION_CHROMA_ZONES, SECTION_CHROMA_SCENES
    );

    // Set once a server ticks; weak so a finished server stays collectable.
    private static volatile WeakReference<MinecraftServer> server = new WeakReference<>(null);
    private static volatile ChromaLinkActions actions;
    private static volatile ChromaLinkEvents events;

    private NeroDecorLinkModule() {}

    /** Registers the snapshot provider, the action handler and the event
     * listener; any failure is logged and contained. */
    public static void init() {
        try {
            if (!NeroDecorConfig.linkModuleEnabled()) {
                NeroDecorCommon.LOGGER.info("[NeroDecor] The NeroLink module is disabled by config; companion clients will not see NeroDecor.");
                return;
            }
            LinkModuleInfo info = new LinkModuleInfo(
                MODULE_ID,
                modVersion(),
                SCHEMA_VERSION,
                SECTIONS,
                ChromaLinkActions.ACTIONS
            );
            NeroLinkRegistry.registerSnapshotProvider(
                new NeroDecorLinkSnapshots(NeroDecorLinkModule::source),
                info
            );
            ChromaLinkActions actionHandler = new ChromaLinkActions(NeroDecorLinkModule::source);
            NeroLinkRegistry.registerActionHandler(actionHandler, info);
            // Assigned only after registration succeeds, so serverTick never clears a handler that
            // was not registered.
            actions = actionHandler;

            ChromaLinkEvents eventListener = new ChromaLinkEvents(
                NeroLinkRegistry.eventBus()::publish, System::nanoTime
            );
            ChromaHooks.register(eventListener);
            events = eventListener;

            NeroDecorCommon.LOGGER.info(
                "[NeroDecor] NeroLink module registered (schema v{}, {} actions).",
                SCHEMA_VERSION, ChromaLinkActions.ACTIONS.size()
            );
        } catch (RuntimeException | LinkageError e) {
            // The companion surface is optional; the blocks must survive
            // its absence, so failure is a log line and nothing else.
            NeroDecorCommon.LOGGER.warn(
                "[NeroDecor] Could not register the NeroLink module; companion clients will not see NeroDecor. The blocks themselves are unaffected.",
                e
            );
        }
    }

    /**
     * Tracks the running server; when it changes, clears the action
     * handler's and event listener's state.
     */
    public static void serverTick(MinecraftServer running) {
        // A new server instance, such as a reloaded world, drops per-server state the handler and
        // listener held for the previous one.
        if (running != null && server.get() != running) {
            server = new WeakReference<>(running);
            ChromaLinkActions actionHandler = actions;
            if (actionHandler != null) {
                actionHandler.clear();
            }
            ChromaLinkEvents eventListener = events;
            if (eventListener != null) {
                eventListener.clear();
            }
        }
    }

    /** The live source for the current server, or null when none is running. */
    static ChromaLinkSource source() {
        MinecraftServer running = server.get();
        // A fresh LiveChromaLink per call is cheap and never outlives the server; a stopped or
        // collected server yields null, which the sections read as disabled.
        return running == null || !running.isRunning() ? null : new LiveChromaLink(running);
    }

    /** The installed mod's version for the module card; never throws. */
    private static String modVersion() {
        try {
            String version = Services.PLATFORM.getModVersion();
            // A blank or missing version is shown as "unknown" so the module card always has a
            // value.
            return version == null || version.isBlank() ? "unknown" : version;
        } catch (RuntimeException e) {
            return "unknown";
        }
    }
}
