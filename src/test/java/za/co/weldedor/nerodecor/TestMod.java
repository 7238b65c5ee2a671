package za.co.weldedor.nerodecor;

import za.co.weldedor.nerodecor.fabric.NeroDecorFabric;

/** Starts the mod once per test JVM, as the host does: the fabric.mod.json "main" entrypoint. */
public final class TestMod {
    private static boolean booted;

    private TestMod() {
    }

    public static synchronized void boot() {
        if (!booted) {
            booted = true;
            new NeroDecorFabric().onInitialize();
        }
    }
}
