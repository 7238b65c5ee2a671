/*
 * A zone-to-channel pairing checked on construction: zone must be 0-31, channel 0-15, and the
 * program non-null, otherwise IllegalArgumentException.
 */
package za.co.weldedor.nerodecor.chroma;

/** One zone-to-channel assignment with its program. */
public record ZoneAssignment(int zone, int channel, ZoneProgram program) {

    public static final int MAX_ZONES = 32;
    public static final int MAX_CHANNELS = 16;

    public ZoneAssignment {
        if (zone < 0 || zone >= MAX_ZONES || channel < 0 || channel >= MAX_CHANNELS
                || program == null) {
            throw new IllegalArgumentException("zone 0-31, channel 0-15 and a program are required");
        }
    }
}
