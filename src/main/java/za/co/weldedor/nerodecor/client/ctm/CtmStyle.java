package za.co.weldedor.nerodecor.client.ctm;

/** Sheet layout of a connected-texture surface. */
public enum CtmStyle {
    /**
     * Default layout, used by any surface that does not override ctmStyle.
     */
    FULL,
    STRIP,
    GLASS
}
