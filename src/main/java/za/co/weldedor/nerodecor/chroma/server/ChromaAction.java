package za.co.weldedor.nerodecor.chroma.server;

/** The actions a player may attempt on a hub network, mapped to their minimum {@link ChromaRole}. */
public enum ChromaAction {
    /** Open and inspect the hub editor. */
    VIEW(ChromaRole.VIEWER),
    /** Paint colours. */
    PAINT(ChromaRole.PAINTER),
    /** Link and unlink blocks. */
    LINK(ChromaRole.ADMIN),
    /** Manage the hub, such as renaming zones and assigning channels. */
    MANAGE(ChromaRole.ADMIN),
    /** Owner-only trust changes. */
    TRUST(ChromaRole.OWNER);

    /**
     * Lowest role allowed to perform this action; callers compare the actor's role against it, so
     * reordering ChromaRole changes who may act.
     */
    private final ChromaRole minimum;

    ChromaAction(ChromaRole minimum) {
        this.minimum = minimum;
    }

    public ChromaRole minimum() {
        return minimum;
    }
}
