/*
 * Lists every outcome a chroma check or action can report, with a lowercase id for each.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.Locale;

public enum ChromaVerdict {
    OK,
    ALREADY_LINKED,
    DISABLED,
    INACTIVE,
    NO_NETWORK,
    NO_PERMISSION,
    PROTECTED,
    NOT_CAPABLE,
    OUT_OF_VOLUME,
    VOLUME_TOO_LARGE,
    CLAIMED_BY_OTHER_HUB,
    BLOCK_CAP,
    HUB_CAP,
    ZONE_CAP,
    BAD_ZONE,
    BAD_NAME,
    BAD_CHANNEL,
    NOT_LINKED,
    SELECTION_TOO_LARGE,
    RATE_LIMITED,
    BAD_OP,
    FLASH_REJECTED,
    BAD_SLOT,
    BAD_SCENE,
    TRUST_CAP,
    UNKNOWN_PLAYER,
    TOO_FAR;

    /**
     * ALREADY_LINKED counts as success, so callers that test isOk go ahead when a block is linked
     * again.
     */
    public boolean isOk() {
        return this == OK || this == ALREADY_LINKED;
    }

    /**
     * For example, TOO_FAR gives "too_far".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
