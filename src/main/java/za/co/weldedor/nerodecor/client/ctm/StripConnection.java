package za.co.weldedor.nerodecor.client.ctm;

/** Position of a strip block within a contiguous run along an axis. */
public enum StripConnection {
    /**
     * A block with no connected neighbour on either side of the axis.
     */
    SINGLE,
    START,
    MIDDLE,
    END
}
