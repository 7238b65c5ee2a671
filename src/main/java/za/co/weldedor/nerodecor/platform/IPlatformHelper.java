package za.co.weldedor.nerodecor.platform;

import java.util.List;

public interface IPlatformHelper {

    String getPlatformName();

    boolean isDevelopmentEnvironment();

    boolean isModLoaded(String modId);

    boolean isClient();

    String getModVersion();

    /* Provides a list of every loaded mod ID */
    List<String> getLoadedModIds();
}
