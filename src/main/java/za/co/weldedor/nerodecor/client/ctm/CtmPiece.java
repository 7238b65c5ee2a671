package za.co.weldedor.nerodecor.client.ctm;

/** Which piece of the sheet a quadrant samples, given its neighbourhood. */
public enum CtmPiece {
    /**
     * Quadrant whose edges and corners all connect, so it samples the unbroken interior.
     */
    FILL,
    EDGE_HORIZONTAL,
    EDGE_VERTICAL,
    OUTER_CORNER,
    INNER_CORNER
}
