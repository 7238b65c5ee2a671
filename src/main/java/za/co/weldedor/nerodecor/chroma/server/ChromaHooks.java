package za.co.weldedor.nerodecor.chroma.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.weldedor.nerodecor.chroma.SceneSlots;

/**
 * Server-side operation hooks so other mods can react to Chroma scene changes without Chroma
 * depending on them. Distinct from the protection hook ({@link ChromaProtection}), which vetoes
 * edits; these only notify.
 */
public final class ChromaHooks {
    /** Listener for Chroma operations. All methods are optional. */
    public interface Listener {
        /**
         * A scene slot was applied to a network.
         *
         * @param network  the network the scene belongs to
         * @param slot     the slot index applied
         * @param byTrigger true when fired by a trigger rather than a manual request
         */
        default void sceneChanged(HubNetwork network, int slot, boolean byTrigger) {
        }

        /**
         * A trigger event fired against this network.
         *
         * @param network   the affected network
         * @param trigger   which trigger event occurred
         * @param slot      the slot bound to the trigger
         */
        default void triggerFired(HubNetwork network, SceneSlots.Trigger trigger, int slot) {
        }

        /** The network's hub was broken. */
        default void hubBroken(HubNetwork network) {
        }
    }

    /**
     * Copy-on-write lets dispatch iterate without locking while listeners register or unregister,
     * even from inside a callback.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private ChromaHooks() {
    }

    /** Registers a {@link Listener}. Null and duplicate registrations are ignored. */
    public static void register(Listener listener) {
        // The contains-then-add pair is not atomic, so two concurrent registrations of the same
        // listener could both succeed.
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /** Unregisters a previously registered {@link Listener}. No-op if not registered. */
    public static void unregister(Listener listener) {
        LISTENERS.remove(listener);
    }

    // ---- internal dispatch; a failing listener does not stop the others ----

    static void sceneChanged(HubNetwork network, int slot, boolean byTrigger) {
        // A null network means there is nothing to report, so listeners only ever receive a
        // non-null network.
        if (network == null) {
            return;
        }
        for (Listener listener : LISTENERS) {
            // Each listener runs in its own try, so one that throws does not stop the rest; Errors
            // still propagate.
            try {
                listener.sceneChanged(network, slot, byTrigger);
            } catch (RuntimeException ignored) {
            }
        }
    }

    static void triggerFired(HubNetwork network, SceneSlots.Trigger trigger, int slot) {
        if (network == null) {
            return;
        }
        for (Listener listener : LISTENERS) {
            try {
                listener.triggerFired(network, trigger, slot);
            } catch (RuntimeException ignored) {
            }
        }
    }

    static void hubBroken(HubNetwork network) {
        if (network == null) {
            return;
        }
        for (Listener listener : LISTENERS) {
            try {
                listener.hubBroken(network);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
