package za.co.weldedor.nerodecor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Starts the mod once per test JVM, as the loader does: fabric.mod.json's "main" entrypoints, then its "client" ones. */
public final class TestMod {
    private static boolean booted;
    private static boolean clientBooted;

    private TestMod() {
    }

    /**
     * The main entrypoints run at most once, however many tests call this. Synchronization keeps
     * parallel tests from running them twice.
     */
    public static synchronized void boot() {
        if (!booted) {
            booted = true;
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
    }

    public static synchronized void bootClient() {
        // Client entrypoints always follow the main ones, because the client looks up their
        // registrations.
        boot();
        if (!clientBooted) {
            clientBooted = true;
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                    .forEach(ClientModInitializer::onInitializeClient);
        }
    }
}
