/*
 * renameZone and setChannel follow the same path. Each checks the actor's MANAGE role, then the
 * zone index, then the new value. It then copies the zone list, replaces one entry while keeping
 * that entry's other field, and writes the whole list back with restoreZones. A failing check
 * returns its verdict before the network is touched. detail builds a HubDetail for one viewer: it
 * packs each linked block's palette index and zone, copies the zones, adds the trust list only for
 * admins and above, and clips the scene list.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;

/**
 * Zone rename/channel assignment, each gated on {@link ChromaAction#MANAGE}, and the per-viewer
 * hub snapshot.
 */
public final class ChromaHubAdmin {
    private ChromaHubAdmin() {
    }

    /** Renames a zone (owner or admin). */
    public static ChromaVerdict renameZone(HubNetwork network, UUID actor, int zone, String rawName) {
        // The role check runs first, so an unauthorised actor gets the role verdict even when the
        // zone index or name is also bad.
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.MANAGE);
        if (!role.isOk()) {
            return role;
        }
        // Valid indexes run from 0 to zones().size() - 1. For example, with 4 zones, both 4 and -1
        // return BAD_ZONE.
        if (zone < 0 || zone >= network.zones().size()) {
            return ChromaVerdict.BAD_ZONE;
        }
        Optional<String> name = ChromaValidator.sanitiseZoneName(rawName);
        if (name.isEmpty()) {
            return ChromaVerdict.BAD_NAME;
        }
        // The edit works on a copy and hands the whole list back through restoreZones, rather than
        // changing zones() in place.
        List<HubNetwork.Zone> zones = new ArrayList<>(network.zones());
        // The zone is rebuilt with the sanitised name and its existing channel.
        zones.set(zone, new HubNetwork.Zone(name.get(), zones.get(zone).channel()));
        network.restoreZones(zones);
        return ChromaVerdict.OK;
    }

    /** Assigns a zone to a dye channel (0-15) (owner or admin). */
    public static ChromaVerdict setChannel(HubNetwork network, UUID actor, int zone, int channel) {
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.MANAGE);
        if (!role.isOk()) {
            return role;
        }
        if (zone < 0 || zone >= network.zones().size()) {
            return ChromaVerdict.BAD_ZONE;
        }
        // With the 0-15 range documented above, a channel of 16 or -1 returns BAD_CHANNEL.
        if (channel < 0 || channel >= ZoneAssignment.MAX_CHANNELS) {
            return ChromaVerdict.BAD_CHANNEL;
        }
        List<HubNetwork.Zone> zones = new ArrayList<>(network.zones());
        // Keeps the zone's current name and changes only its channel.
        zones.set(zone, new HubNetwork.Zone(zones.get(zone).name(), channel));
        network.restoreZones(zones);
        return ChromaVerdict.OK;
    }

    /**
     * Builds the UI snapshot for one viewer, capped to the wire limits. Each linked offset carries a
     * value packing the palette index (low byte) and zone (above it).
     */
    public static HubDetail detail(HubNetwork network, UUID viewer, ChromaLimits limits,
            List<HubDetail.Slot> scenes, int activeScene) {
        ChromaRole role = network.roleOf(viewer);
        List<Integer> offsets = network.linkedOffsets();
        // Offsets beyond HARD_BLOCK_CAP (4096) are dropped from the snapshot.
        int n = Math.min(offsets.size(), ChromaLimits.HARD_BLOCK_CAP);
        int[] rels = new int[n];
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            int rel = offsets.get(i);
            rels[i] = rel;
            // Negative lookups become 0, and the palette index is masked to 8 bits. For example,
            // palette index 5 in zone 3 packs to 5 | (3 << 8) = 773. A palette index of 300 would
            // keep only its low byte, 44.
            values[i] = (Math.max(0, network.paletteIndexAt(rel)) & 0xFF)
                    | (Math.max(0, network.zoneAt(rel)) << 8);
        }
        List<HubDetail.Zone> zones = new ArrayList<>();
        for (HubNetwork.Zone z : network.zones()) {
            zones.add(new HubDetail.Zone(z.name(), z.channel()));
        }
        List<HubDetail.Trust> trusted = new ArrayList<>();
        // Viewers below ADMIN receive an empty trust list.
        if (role.atLeast(ChromaRole.ADMIN)) {
            for (Map.Entry<UUID, ChromaRole> e : network.trusted().entrySet()) {
                // Only the first 64 entries in map iteration order are kept. The loop still visits
                // the rest but adds nothing.
                if (trusted.size() < ChromaLimits.MAX_TRUSTED) {
                    // Roles are sent as ordinals, so reordering ChromaRole constants changes what
                    // the client receives.
                    trusted.add(new HubDetail.Trust(e.getKey(), e.getValue().ordinal()));
                }
            }
        }
        // subList returns a view of the caller's list, not a copy.
        List<HubDetail.Slot> slots = scenes.size() > HubDetail.MAX_SLOTS
                ? scenes.subList(0, HubDetail.MAX_SLOTS) : scenes;
        // An active index outside the clipped list is sent as -1. For example, activeScene 3 with
        // only 2 slots gives -1.
        int active = (activeScene >= 0 && activeScene < slots.size()) ? activeScene : -1;
        // The viewer's role also travels as an ordinal, and the caps sent are those of the
        // supplied limits, not of the network.
        return new HubDetail(network.id(), role.ordinal(), network.active(), network.autoAdopt(),
                network.sizeX(), network.sizeY(), network.sizeZ(),
                limits.maxBlocksPerHub(), limits.maxZones(),
                network.palette().toPacked(), zones, rels, values, trusted, slots, active, "");
    }
}
