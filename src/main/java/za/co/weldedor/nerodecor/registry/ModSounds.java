package za.co.weldedor.nerodecor.registry;

/**
 * The mod's own sound events. None are defined yet: every block and item plays the game's sounds
 * (block {@code SoundType}s and {@code SoundEvents}), so this phase registers nothing.
 */
public final class ModSounds {

    /**
     * The class is not meant to be built; only its static init phase is used.
     */
    private ModSounds() {
    }

    /** Phase: sounds. Nothing to register. */
    public static void init() {
    }
}
