// Stand-in for nerolandcore's DisplaySurfaces: the live display surfaces by address.
package za.co.weldedor.nerolandcore.link.display;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DisplaySurfaces {
    private static final Map<DisplayAddress, DisplaySurface> LIVE = new ConcurrentHashMap<>();

    private DisplaySurfaces() {
    }

    /** The surface now showing at {@code address}, or null. */
    public static DisplaySurface get(DisplayAddress address) {
        return LIVE.get(address);
    }

    /** A surface came into the world (loaded or placed). */
    public static void register(DisplayAddress address, DisplaySurface surface) {
        LIVE.put(address, surface);
    }

    /** A surface left the world (unloaded or removed). */
    public static void unregister(DisplayAddress address) {
        LIVE.remove(address);
    }

    /** The block was destroyed: the address is forgotten. */
    public static void remove(DisplayAddress address) {
        LIVE.remove(address);
    }
}
