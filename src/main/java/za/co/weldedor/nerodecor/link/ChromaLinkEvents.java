package za.co.weldedor.nerodecor.link;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaHooks;
import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerolandcore.link.LinkEvent;

/**
 * Bridges the chroma hooks to {@code chroma_hubs} link events, one copy of
 * each payload per recipient.
 *
 * <p>Event kinds: {@code scene_changed}, {@code trigger_fired} and
 * {@code hub_broken}. Trigger firings are debounced per hub (one per
 * second); the other kinds are sent immediately.
 */
final class ChromaLinkEvents implements ChromaHooks.Listener {

    /** The topic every registration in this module declares. */
    static final String TOPIC = "chroma_hubs";

    /** Event kinds. */
    static final String SCENE_CHANGED = "scene_changed";
    /**
     * Only this kind is debounced.
     */
    static final String TRIGGER_FIRED = "trigger_fired";
    static final String HUB_BROKEN = "hub_broken";

    /** Per-hub debounce window for {@code trigger_fired}: one second. */
    static final long TRIGGER_COOLDOWN_NANOS = 1_000_000_000L;

    private final Consumer<LinkEvent> publisher;

    private final LongSupplier clock;

    /** Hub id → when its last {@code trigger_fired} went out. */
    private final Map<Long, Long> lastTrigger = new ConcurrentHashMap<>();

    ChromaLinkEvents(Consumer<LinkEvent> publisher, LongSupplier clock) {
        this.publisher = publisher;
        this.clock = clock;
    }

    /**
     * Forgets every debounce time, so the next trigger of each hub goes out at once.
     */
    void clear() {
        lastTrigger.clear();
    }

    /** The players a hub's events reach: the owner plus every explicit
     *  member (viewer or better). Orphaned hubs reach no one. */
    static List<UUID> recipients(HubNetwork network) {
        List<UUID> out = new ArrayList<>();
        if (network == null || network.orphaned()) {
            return out;
        }
        // A NO_OWNER network sends only to its trusted members.
        if (!HubNetwork.NO_OWNER.equals(network.owner())) {
            out.add(network.owner());
        }
        for (Map.Entry<UUID, ChromaRole> member : network.trusted().entrySet()) {
            // Members below VIEWER are skipped; the owner listed again as a member is sent only
            // once.
            if (member.getValue().atLeast(ChromaRole.VIEWER) && !out.contains(member.getKey())) {
                out.add(member.getKey());
            }
        }
        return out;
    }

    @Override
    public void sceneChanged(HubNetwork network, int slot, boolean byTrigger) {
        JsonObject payload = base(SCENE_CHANGED, network);
        Scene scene = network.scenes().scene(slot);
        // An empty slot goes out as slot -1 with a null scene name.
        payload.addProperty("slot", scene == null ? -1 : slot);
        payload.addProperty("scene", scene == null ? null : scene.name());
        payload.addProperty("by_trigger", byTrigger);
        publish(network, payload);
    }

    @Override
    public void triggerFired(HubNetwork network, SceneSlots.Trigger trigger, int slot) {
        long now = clock.getAsLong();
        Long last = lastTrigger.get(network.id());
        // A trigger 0.4 s after the last one sent is dropped and does not reset the window; the
        // next after 1 s goes out.
        if (last != null && now - last < TRIGGER_COOLDOWN_NANOS) {
            return;
        }
        lastTrigger.put(network.id(), now);
        JsonObject payload = base(TRIGGER_FIRED, network);
        payload.addProperty("trigger", trigger == null ? null : trigger.id());
        payload.addProperty("slot", slot);
        publish(network, payload);
    }

    @Override
    public void hubBroken(HubNetwork network) {
        // A broken hub's debounce entry is dropped so the map does not keep dead hubs.
        lastTrigger.remove(network.id());
        publish(network, base(HUB_BROKEN, network));
    }

    private static JsonObject base(String type, HubNetwork network) {
        JsonObject payload = new JsonObject();
        payload.addProperty("type", type);
        payload.addProperty("hub", ChromaLinkSections.hubId(network.id()));
        payload.addProperty("name", ChromaLinkSections.hubName(network.id()));
        return payload;
    }

    private void publish(HubNetwork network, JsonObject payload) {
        for (UUID member : recipients(network)) {
            // Each recipient gets its own deep copy, so a consumer changing one payload cannot
            // change the others.
            publisher.accept(LinkEvent.forPlayer(
                    "nerodecor", ChromaLinkEvents.TOPIC, member, payload.deepCopy()));
        }
    }
}
