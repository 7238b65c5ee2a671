/*
 * Holds the eight neighbour flags around a face, with constants for the no-neighbour and
 * all-neighbour cases and a decoder from an 8-bit mask.
 */
package za.co.weldedor.nerodecor.client.ctm;

/**
 * The eight neighbour flags around a face.
 */
public record Neighbourhood(boolean up, boolean down, boolean left, boolean right,
                            boolean upLeft, boolean upRight, boolean downLeft, boolean downRight) {

    public static final Neighbourhood ISOLATED = new Neighbourhood(false, false, false, false, false, false, false, false);
    public static final Neighbourhood SURROUNDED = new Neighbourhood(true, true, true, true, true, true, true, true);

    /** Unpacks an 8-bit mask, one bit per neighbour. */
    public static Neighbourhood ofMask(int mask) {
        // Bits follow the component order, from bit 0 (1) for up to bit 7 (128) for downRight;
        // e.g. mask 5 = 1|4 sets up and left and clears the rest. Bits above 7 are ignored.
        return new Neighbourhood(
                (mask & 1) != 0, (mask & 2) != 0, (mask & 4) != 0, (mask & 8) != 0,
                (mask & 16) != 0, (mask & 32) != 0, (mask & 64) != 0, (mask & 128) != 0);
    }
}
