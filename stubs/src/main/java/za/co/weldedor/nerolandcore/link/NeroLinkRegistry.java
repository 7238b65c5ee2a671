// Stand-in for nerolandcore's NeroLinkRegistry: the modules' snapshot providers and action handlers, by module
// id, which the companion's calls are routed to; and the event bus modules publish to.
package za.co.weldedor.nerolandcore.link;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public final class NeroLinkRegistry {
    private static final Map<String, LinkSnapshotProvider> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<String, LinkActionHandler> HANDLERS = new ConcurrentHashMap<>();
    private static final EventBus EVENTS = new EventBus();

    private NeroLinkRegistry() {
    }

    public static void registerSnapshotProvider(LinkSnapshotProvider provider, LinkModuleInfo info) {
        PROVIDERS.put(info.moduleId(), provider);
    }

    public static void registerActionHandler(LinkActionHandler handler, LinkModuleInfo info) {
        HANDLERS.put(info.moduleId(), handler);
    }

    public static EventBus eventBus() {
        return EVENTS;
    }

    /** The companion reads a section of a module; null when no module of that id gives snapshots. */
    @Nullable
    public static JsonObject snapshot(UUID player, String module, String section, Map<String, String> params) {
        LinkSnapshotProvider provider = PROVIDERS.get(module);
        return provider == null ? null : provider.snapshot(player, section, params);
    }

    /** The companion runs an action of a module. */
    public static LinkActionResult execute(UUID player, String module, String action, JsonObject body) {
        LinkActionHandler handler = HANDLERS.get(module);
        return handler == null
                ? LinkActionResult.error(LinkActionResult.Error.VALIDATION, "unknown_module")
                : handler.execute(player, action, body);
    }

    /** Hands each published event to every subscriber; keeps no events. */
    public static final class EventBus {
        private final List<Consumer<LinkEvent>> subscribers = new CopyOnWriteArrayList<>();

        public void subscribe(Consumer<LinkEvent> subscriber) {
            subscribers.add(subscriber);
        }

        public void publish(LinkEvent event) {
            for (Consumer<LinkEvent> subscriber : subscribers) {
                subscriber.accept(event);
            }
        }
    }
}
