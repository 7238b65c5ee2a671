// Stand-in for Fabric's ClientModInitializer: a mod's "client" entrypoint, run once on the client after the
// "main" ones.
package net.fabricmc.api;

/**
 * Only CLIENT here; Fabric Loader's EnvType also has SERVER.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
