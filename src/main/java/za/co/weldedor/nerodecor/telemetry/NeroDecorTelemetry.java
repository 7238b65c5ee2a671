package za.co.weldedor.nerodecor.telemetry;

/**
 * The telemetry hook the Fabric entry point calls. Nothing in the mod says what it would collect or
 * where it would send it, so it collects nothing and sends nothing off this machine.
 */
public final class NeroDecorTelemetry {

    /**
     * The class is not meant to be built; only the static init hook is called.
     */
    private NeroDecorTelemetry() {
    }

    /** Does nothing: no data is gathered, stored or sent. */
    public static void init() {
    }
}
