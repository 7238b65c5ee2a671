package za.co.weldedor.nerodecor.content.fx;

/**
 * The ambient effect a décor block gives off around itself on the client. Every block registered
 * so far uses {@link #NONE}.
 */
public enum AmbientFx {
    /** No particles and no sound. */
    NONE
}
