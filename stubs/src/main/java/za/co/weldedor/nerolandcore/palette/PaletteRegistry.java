// Stand-in for nerolandcore's PaletteRegistry: the finishes the companion library knows, in registration order.
// The library's own finish data is not here, so it holds only what is registered (nothing in this project does).
package za.co.weldedor.nerolandcore.palette;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaletteRegistry {
    private static final List<Finish> FINISHES = new CopyOnWriteArrayList<>();

    private PaletteRegistry() {
    }

    public static void register(Finish finish) {
        FINISHES.add(finish);
    }

    public static int size() {
        return FINISHES.size();
    }

    public static Iterable<Finish> all() {
        return FINISHES;
    }
}
