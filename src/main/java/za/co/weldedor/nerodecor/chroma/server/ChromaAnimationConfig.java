/*
 * Declares four boolean animation settings as static fields, each registered in the shared
 * NeroDecorConfig schema when the class initialises. The settings are read through the ConfigValue
 * handles. bootstrap has an empty body and exists only so that a call from ChromaConfig.bootstrap
 * forces that initialisation.
 */
package za.co.weldedor.nerodecor.chroma.server;

import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerolandcore.config.ConfigValue;

/**
 * Config knobs for Chroma animation, published as {@link NeroDecorConfig#SCHEMA} entries.
 */
public final class ChromaAnimationConfig {
    public static final ConfigValue<Boolean> ANIMATIONS = NeroDecorConfig.SCHEMA.bool("chroma.animations", true,
            true, "Allow Chroma scenes to animate (effects, timelines, triggers). When false every hub "
                    + "shows its static colours; stored scenes are kept.");

    public static final ConfigValue<Boolean> REDUCED_MOTION = NeroDecorConfig.SCHEMA.bool("chroma.reducedMotion",
            false, false, "Reduced motion: play Chroma effects slower and softer (client-side only).");

    /**
     * This switch is separate from ANIMATIONS, so checking one does not cover the other. Its
     * description places it on the client, while ANIMATIONS governs whether scenes animate at all.
     */
    public static final ConfigValue<Boolean> DISABLE_ANIMATION = NeroDecorConfig.SCHEMA.bool(
            "chroma.disableAnimation", false, false,
            "Disable Chroma animation on this client: hubs show their static colours only.");

    /**
     * Its default is on, unlike the other client-side switches above.
     */
    public static final ConfigValue<Boolean> MUSIC_REACTIVE = NeroDecorConfig.SCHEMA.bool("chroma.musicReactive",
            true, false, "Let note blocks and jukeboxes near a hub pulse its animated colours "
                    + "(client-side only; never changes light levels).");

    /**
     * The class holds only static settings and is never instantiated.
     */
    private ChromaAnimationConfig() {
    }

    /** Called to force class loading, which registers the schema entries above. */
    public static void bootstrap() {
    }
}
