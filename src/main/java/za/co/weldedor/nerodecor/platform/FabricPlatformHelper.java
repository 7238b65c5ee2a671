package za.co.weldedor.nerodecor.platform;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric {@link IPlatformHelper}: every answer comes from the Fabric loader. */
public final class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isClient() {
        // This is the physical side: it is true on a game client even while that client hosts its
        // own world.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public String getModVersion() {
        // Null when the loader does not list this mod; the caller reports that as "unknown".
        return FabricLoader.getInstance().getModContainer("nerodecor")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse(null);
    }

    @Override
    public List<String> getLoadedModIds() {
        // The list holds every mod the loader knows, including the built-in entries it lists for
        // the game itself and Java.
        return FabricLoader.getInstance().getAllMods().stream()
                .map(mod -> mod.getMetadata().getId())
                .toList();
    }
}
