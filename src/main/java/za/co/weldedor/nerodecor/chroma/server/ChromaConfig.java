/*
 * Declares the tunable settings of the Chroma hub network as static entries in the NeroDecorConfig
 * schema. Defaults for volume, block, hub, zone and selection settings come from
 * ChromaLimits.DEFAULTS, and their upper bounds are ChromaLimits' hard caps. That keeps the config
 * range equal to what the ChromaLimits constructor clamps to. ChromaLimits.fromConfig reads these
 * values back into one record. bootstrap also loads ChromaAnimationConfig, so a single call
 * registers the entries of both classes.
 */
package za.co.weldedor.nerodecor.chroma.server;

import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerolandcore.config.ConfigValue;

/**
 * Config knobs for the Chroma lighting network, published as {@link NeroDecorConfig#SCHEMA} entries.
 */
public final class ChromaConfig {
    public static final ConfigValue<Boolean> ENABLED = NeroDecorConfig.SCHEMA.bool("chroma.enabled",
            true, true, "Enable Chroma hub networks. When false, hubs and linkers do nothing and "
                    + "every block shows its own painted colour; stored networks are kept.");

    /**
     * Defaults to 48. The 1 to 64 range matches the ChromaLimits clamp, so any accepted value
     * passes through the record constructor unchanged.
     */
    public static final ConfigValue<Integer> VOLUME_X = NeroDecorConfig.SCHEMA.intRange("chroma.hubVolumeX",
            ChromaLimits.DEFAULTS.volumeX(), 1, ChromaLimits.HARD_VOLUME_CAP, true, "Width (X) of a new hub's volume, centred on the hub. Hard cap 64.");

    /**
     * Defaults to 32, bounded like the other axes.
     */
    public static final ConfigValue<Integer> VOLUME_Y = NeroDecorConfig.SCHEMA.intRange("chroma.hubVolumeY",
            ChromaLimits.DEFAULTS.volumeY(), 1, ChromaLimits.HARD_VOLUME_CAP, true, "Height (Y) of a new hub's volume, centred on the hub. Hard cap 64.");

    public static final ConfigValue<Integer> VOLUME_Z = NeroDecorConfig.SCHEMA.intRange("chroma.hubVolumeZ",
            ChromaLimits.DEFAULTS.volumeZ(), 1, ChromaLimits.HARD_VOLUME_CAP, true, "Depth (Z) of a new hub's volume, centred on the hub. Hard cap 64.");

    /**
     * The default of 4096 already equals HARD_BLOCK_CAP, so the setting can only be lowered.
     */
    public static final ConfigValue<Integer> MAX_BLOCKS_PER_HUB = NeroDecorConfig.SCHEMA.intRange(
            "chroma.maxBlocksPerHub", ChromaLimits.DEFAULTS.maxBlocksPerHub(), 1, ChromaLimits.HARD_BLOCK_CAP, true,
            "Most blocks one hub may control.");

    /**
     * Unlike the other counts, 0 is allowed here. The 0 to 64 range is written out literally both
     * here and in the ChromaLimits constructor, so the two must be changed together.
     */
    public static final ConfigValue<Integer> MAX_HUBS_PER_PLAYER = NeroDecorConfig.SCHEMA.intRange(
            "chroma.maxHubsPerPlayer", ChromaLimits.DEFAULTS.maxHubsPerPlayer(), 0, 64, true,
            "Most hub networks one player may own (placed hubs and hub items that carry a network).");

    /**
     * The default of 32 equals HARD_ZONE_CAP.
     */
    public static final ConfigValue<Integer> MAX_ZONES_PER_HUB = NeroDecorConfig.SCHEMA.intRange(
            "chroma.maxZonesPerHub", ChromaLimits.DEFAULTS.maxZones(), 1, ChromaLimits.HARD_ZONE_CAP, true, "Most named zones per hub.");

    /**
     * Bounded by the block cap rather than a separate selection cap. The default is 4096.
     */
    public static final ConfigValue<Integer> MAX_SELECTION = NeroDecorConfig.SCHEMA.intRange("chroma.maxSelection",
            ChromaLimits.DEFAULTS.maxSelection(), 1, ChromaLimits.HARD_BLOCK_CAP, true, "Most blocks one Chroma Linker box or flood selection may link.");

    /**
     * The default comes from ChromaRateLimiter. This setting and the next are not fields of
     * ChromaLimits and are not read by fromConfig.
     */
    public static final ConfigValue<Integer> EDITS_PER_SECOND = NeroDecorConfig.SCHEMA.intRange(
            "chroma.editsPerSecond", ChromaRateLimiter.DEFAULT_EDITS_PER_SECOND, 1, 100, true, "Chroma edit requests one player may send per second.");

    /**
     * The minimum of 100 means the per-minute budget can never be configured below 100 operations.
     */
    public static final ConfigValue<Integer> BLOCK_OPS_PER_MINUTE = NeroDecorConfig.SCHEMA.intRange(
            "chroma.blockOpsPerMinute", ChromaRateLimiter.DEFAULT_BLOCK_OPS_PER_MINUTE, 100, 200000, true,
            "Chroma block operations (link, unlink, recolour) one player may perform per minute.");

    /** Days a network whose hub has been broken is kept before it is deleted. */
    public static final ConfigValue<Integer> INACTIVE_RETENTION_DAYS = NeroDecorConfig.SCHEMA.intRange(
            "chroma.inactiveRetentionDays", 90, 1, 3650, true,
            "Days a network whose hub has been broken is kept for re-placement before it is deleted "
                    + "(data minimisation; the hub item then starts a fresh network).");

    /**
     * Separate retention for networks whose owner's data was erased, kept for an operator to claim
     * before they are deleted.
     */
    public static final ConfigValue<Integer> ORPHAN_RETENTION_DAYS = NeroDecorConfig.SCHEMA.intRange(
            "chroma.orphanRetentionDays", 30, 1, 3650, true,
            "Days a network whose owner's data was erased (orphaned: colours kept, nobody may edit) "
                    + "is kept for an operator to claim before it is deleted. Separate from "
                    + "chroma.inactiveRetentionDays.");

    /**
     * Holds only static settings and is never instantiated.
     */
    private ChromaConfig() {
    }

    /** Called to force class loading, which registers the schema entries. */
    public static void bootstrap() {
        // Chaining here means callers need only ChromaConfig.bootstrap to register every Chroma
        // entry.
        ChromaAnimationConfig.bootstrap();
    }
}
