package za.co.weldedor.nerodecor.platform;

import java.util.ServiceLoader;

/**
 * Finds each loader-specific implementation through {@link ServiceLoader}: the loader's jar lists it
 * under {@code META-INF/services}, so common code never names a loader class.
 */
public final class Services {

    /** The running loader's platform helper. */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {
    }

    /**
     * The first implementation of {@code service} listed on the class path.
     *
     * @throws IllegalStateException when none is listed
     */
    public static <T> T load(Class<T> service) {
        // This class's loader is used so the lookup sees the mod jar's services file. When several
        // implementations are listed, the first found wins.
        return ServiceLoader.load(service, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation found for " + service.getName()));
    }
}
