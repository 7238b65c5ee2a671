package za.co.weldedor.nerodecor.client.ctm;

/** The four quadrants of a face. */
public enum Quadrant {
    /**
     * The declaration order fixes ordinal(), so reordering changes any ordinal-based lookup.
     */
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
