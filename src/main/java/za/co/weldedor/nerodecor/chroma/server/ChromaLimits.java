package za.co.weldedor.nerodecor.chroma.server;

/**
 * Effective interaction limits for one hub.
 *
 * <p>The hard caps here are absolute and cannot be exceeded by config or payload:
 * 64 x 64 x 64 per-hub volume, 4096 blocks per hub, 32 zones, 64 trusted players.
 */
public record ChromaLimits(
        boolean enabled,
        int volumeX,
        int volumeY,
        int volumeZ,
        int maxBlocksPerHub,
        int maxHubsPerPlayer,
        int maxZones,
        int maxSelection
) {
    /** Absolute caps - clamped to these in every constructor path. */
    public static final int HARD_VOLUME_CAP = 64;
    /**
     * Caps the trust entries placed in a snapshot; this record's constructor does not clamp it.
     */
    public static final int MAX_TRUSTED = 64;
    public static final int HARD_BLOCK_CAP = 4096;
    public static final int HARD_ZONE_CAP = 32;

    /** Server defaults. Per-hub fields are tunable in config; hard caps are not. */
    public static final ChromaLimits DEFAULTS = new ChromaLimits(
            true, 48, 32, 48, 4096, 8, 32, 4096);

    /**
     * Each clamp runs on every construction, including the with-copies and fromConfig, so
     * out-of-range input is pulled to the nearest bound rather than rejected. For example, volumeX
     * 100 becomes 64 and 0 becomes 1.
     */
    public ChromaLimits {
        volumeX = clamp(volumeX, 1, HARD_VOLUME_CAP);
        volumeY = clamp(volumeY, 1, HARD_VOLUME_CAP);
        volumeZ = clamp(volumeZ, 1, HARD_VOLUME_CAP);
        maxBlocksPerHub = clamp(maxBlocksPerHub, 1, HARD_BLOCK_CAP);
        maxHubsPerPlayer = clamp(maxHubsPerPlayer, 0, 64);
        maxZones = clamp(maxZones, 1, HARD_ZONE_CAP);
        maxSelection = clamp(maxSelection, 1, HARD_BLOCK_CAP);
    }

    /** A copy with a different per-hub block cap. */
    public ChromaLimits withMaxBlocks(int blocks) {
        // Goes through the constructor, so a blocks value above 4096 or below 1 is still clamped.
        return new ChromaLimits(enabled, volumeX, volumeY, volumeZ, blocks, maxHubsPerPlayer, maxZones,
                maxSelection);
    }

    /** A copy with a different master-switch state. */
    public ChromaLimits withEnabled(boolean on) {
        return new ChromaLimits(on, volumeX, volumeY, volumeZ, maxBlocksPerHub, maxHubsPerPlayer,
                maxZones, maxSelection);
    }

    /** Builds from the tunable {@link ChromaConfig} values. */
    public static ChromaLimits fromConfig() {
        // Reads the live config on each call; the result is a snapshot and does not follow later
        // config changes.
        return new ChromaLimits(
                ChromaConfig.ENABLED.get(),
                ChromaConfig.VOLUME_X.get(),
                ChromaConfig.VOLUME_Y.get(),
                ChromaConfig.VOLUME_Z.get(),
                ChromaConfig.MAX_BLOCKS_PER_HUB.get(),
                ChromaConfig.MAX_HUBS_PER_PLAYER.get(),
                ChromaConfig.MAX_ZONES_PER_HUB.get(),
                ChromaConfig.MAX_SELECTION.get());
    }

    static int clamp(int value, int min, int max) {
        // Assumes min is not greater than max; if it were, the result would always be min.
        return Math.max(min, Math.min(max, value));
    }
}
