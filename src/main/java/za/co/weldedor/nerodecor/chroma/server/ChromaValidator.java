/*
 * Holds the rule checks for hub actions: role permissions, volume and selection sizes, hub, block,
 * zone and trust caps, link and unlink preconditions, and zone-name cleanup. Each check returns
 * the first failing ChromaVerdict in a fixed order and changes nothing, so callers run a check and
 * then apply the change themselves.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.Optional;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;

public final class ChromaValidator {

    public static final int MAX_ZONE_NAME = 32;

    private ChromaValidator() {}

    /**
     * A null network is reported as NO_NETWORK here, which lets the later checks that call this
     * one first accept a null network.
     */
    public static ChromaVerdict checkAction(HubNetwork network, UUID player, ChromaAction action) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        return network.roleOf(player).atLeast(action.minimum())
                ? ChromaVerdict.OK : ChromaVerdict.NO_PERMISSION;
    }

    /**
     * Each axis must lie between 1 and HARD_VOLUME_CAP inclusive. A zero or negative size also
     * reports VOLUME_TOO_LARGE.
     */
    public static ChromaVerdict checkVolumeSize(int sizeX, int sizeY, int sizeZ) {
        boolean ok = sizeX >= 1 && sizeY >= 1 && sizeZ >= 1
                && sizeX <= ChromaLimits.HARD_VOLUME_CAP
                && sizeY <= ChromaLimits.HARD_VOLUME_CAP
                && sizeZ <= ChromaLimits.HARD_VOLUME_CAP;
        return ok ? ChromaVerdict.OK : ChromaVerdict.VOLUME_TOO_LARGE;
    }

    /**
     * With a limit of 3, a player who owns 2 hubs may create another, and one who owns 3 gets
     * HUB_CAP.
     */
    public static ChromaVerdict checkNewHub(int owned, ChromaLimits limits) {
        if (!limits.enabled()) return ChromaVerdict.DISABLED;
        return owned < limits.maxHubsPerPlayer() ? ChromaVerdict.OK : ChromaVerdict.HUB_CAP;
    }

    public static ChromaVerdict checkLink(HubNetwork network, UUID player, int x, int y, int z,
                                          boolean capable, long claimedBy, ChromaLimits limits) {
        if (!limits.enabled()) return ChromaVerdict.DISABLED;
        if (network == null) return ChromaVerdict.NO_NETWORK;
        if (!network.active()) return ChromaVerdict.INACTIVE;
        ChromaVerdict role = checkAction(network, player, ChromaAction.LINK);
        if (!role.isOk()) return role;
        if (!capable) return ChromaVerdict.NOT_CAPABLE;
        if (!network.contains(x, y, z)) return ChromaVerdict.OUT_OF_VOLUME;
        // A claimedBy of 0 means the block is unclaimed. A claim by this same network passes on to
        // the later checks.
        if (claimedBy != 0L && claimedBy != network.id()) return ChromaVerdict.CLAIMED_BY_OTHER_HUB;
        int dx = x - network.anchorX();
        int dy = y - network.anchorY();
        int dz = z - network.anchorZ();
        // The offset must also fit RelativePos's packable range, even inside the volume, because
        // links are stored as packed offsets.
        if (!RelativePos.inRange(dx, dy, dz)) return ChromaVerdict.OUT_OF_VOLUME;
        if (network.isLinkedOffset(RelativePos.pack(dx, dy, dz))) return ChromaVerdict.ALREADY_LINKED;
        // The cap is checked last, so relinking an existing block reports ALREADY_LINKED rather
        // than BLOCK_CAP.
        if (network.size() >= limits.maxBlocksPerHub()) return ChromaVerdict.BLOCK_CAP;
        return ChromaVerdict.OK;
    }

    public static ChromaVerdict checkUnlink(HubNetwork network, UUID player, int x, int y, int z) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        ChromaVerdict role = checkAction(network, player, ChromaAction.LINK);
        if (!role.isOk()) return role;
        int dx = x - network.anchorX();
        int dy = y - network.anchorY();
        int dz = z - network.anchorZ();
        if (!RelativePos.inRange(dx, dy, dz)
                || !network.isLinkedOffset(RelativePos.pack(dx, dy, dz))) {
            return ChromaVerdict.NOT_LINKED;
        }
        return ChromaVerdict.OK;
    }

    public static ChromaVerdict checkAddZone(HubNetwork network, UUID player, String rawName,
                                             int channel, ChromaLimits limits) {
        ChromaVerdict role = checkAction(network, player, ChromaAction.MANAGE);
        if (!role.isOk()) return role;
        // The effective limit is the smaller of the configured maxZones and HARD_ZONE_CAP.
        if (network.zones().size() >= Math.min(limits.maxZones(), ChromaLimits.HARD_ZONE_CAP)) return ChromaVerdict.ZONE_CAP;
        if (channel < 0 || channel >= ZoneAssignment.MAX_CHANNELS) return ChromaVerdict.BAD_CHANNEL;
        return sanitiseZoneName(rawName).isPresent() ? ChromaVerdict.OK : ChromaVerdict.BAD_NAME;
    }

    /**
     * The owner can never be targeted. NONE means removing trust and passes without checking the
     * cap. The cap applies only to players not yet trusted, so an existing entry can still change
     * role at the cap.
     */
    public static ChromaVerdict checkTrust(HubNetwork network, UUID actor, UUID target, ChromaRole role) {
        ChromaVerdict allowed = checkAction(network, actor, ChromaAction.TRUST);
        if (!allowed.isOk()) return allowed;
        if (target == null || target.equals(network.owner())) return ChromaVerdict.NO_PERMISSION;
        if (role == ChromaRole.NONE) return ChromaVerdict.OK;
        if (!role.isGrantable()) return ChromaVerdict.NO_PERMISSION;
        return !network.trusted().containsKey(target)
                && network.trusted().size() >= ChromaLimits.MAX_TRUSTED
                ? ChromaVerdict.TRUST_CAP : ChromaVerdict.OK;
    }

    /**
     * The bound is fixed at 262144 blocks, which is 64 * 64 * 64.
     */
    public static ChromaVerdict checkSelection(long blocks, ChromaLimits limits) {
        return blocks <= 262144L
                ? ChromaVerdict.OK : ChromaVerdict.SELECTION_TOO_LARGE;
    }

    /**
     * Collapses any run of whitespace into one space, drops leading spaces, removes control,
     * format, private-use, surrogate and unassigned code points, and keeps at most 32 code points.
     * For example, "  §cRed   Lamp " becomes "Red Lamp".
     */
    public static Optional<String> sanitiseZoneName(String raw) {
        if (raw == null) return Optional.empty();
        StringBuilder out = new StringBuilder();
        boolean pendingSpace = false;
        int count = 0;
        int[] cps = raw.codePoints().toArray();
        for (int i = 0; i < cps.length && count < MAX_ZONE_NAME; i++) {
            int cp = cps[i];
            // Drop formatting codes: the section sign and the code character after it
            if (cp == 0xA7) {
                i++;
                continue;
            }
            if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                // A space is only noted here. It is written when the next kept character arrives,
                // so trailing whitespace is never written.
                pendingSpace = out.length() > 0;
                continue;
            }
            int type = Character.getType(cp);
            if (Character.isISOControl(cp)
                    || type == Character.FORMAT
                    || type == Character.PRIVATE_USE
                    || type == Character.SURROGATE
                    || type == Character.UNASSIGNED) {
                continue;
            }
            if (pendingSpace) {
                // Breaks when the space and the character after it would not both fit, so the
                // output never ends in a space.
                if (count + 1 >= MAX_ZONE_NAME) break;
                out.append(' ');
                count++;
                pendingSpace = false;
            }
            out.appendCodePoint(cp);
            count++;
        }
        String name = out.toString().trim();
        return name.isEmpty() ? Optional.empty() : Optional.of(name);
    }
}
