package za.co.weldedor.nerodecor.chroma.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.SceneSlots;

/**
 * Pure server-side state of one hub network: owner, trust table, volume around an anchor, zones,
 * palette, scenes and the linked blocks keyed by packed relative offset.
 */
public final class HubNetwork {

    public record Zone(String name, int channel) {
        public Zone {
            Objects.requireNonNull(name);
        }
    }

    /** The default name applied to the implicit first zone. */
    public static final String DEFAULT_ZONE = "Default";

    /** Sentinel owner UUID used while a network has no owner. */
    public static final UUID NO_OWNER = new UUID(0L, 0L);

    /**
     * Never 0: the constructor rejects that id.
     */
    private final long id;
    private UUID owner;
    private final Map<UUID, ChromaRole> trusted = new LinkedHashMap<>();

    private int anchorX;
    private int anchorY;
    private int anchorZ;

    private int sizeX;
    private int sizeY;
    private int sizeZ;

    private boolean active;
    private boolean autoAdopt;
    private long inactiveSince;
    private long orphanedSince;

    private final List<Zone> zones = new ArrayList<>();
    /**
     * Packed relative offset to a value with the palette index in the low 8 bits and the zone
     * index in the bits above.
     */
    private final Map<Integer, Integer> blocks = new HashMap<>();
    private ChromaPalette palette = new ChromaPalette();
    private SceneSlots scenes = new SceneSlots();

    public HubNetwork(long id, UUID owner, int sizeX, int sizeY, int sizeZ) {
        if (id == 0L) {
            throw new IllegalArgumentException("network id 0 is reserved");
        }
        this.id = id;
        this.owner = Objects.requireNonNull(owner);
        // Each axis is clamped to 1..64, so a size is never zero or negative.
        this.sizeX = ChromaLimits.clamp(sizeX, 1, ChromaLimits.HARD_VOLUME_CAP);
        this.sizeY = ChromaLimits.clamp(sizeY, 1, ChromaLimits.HARD_VOLUME_CAP);
        this.sizeZ = ChromaLimits.clamp(sizeZ, 1, ChromaLimits.HARD_VOLUME_CAP);
        // A network always starts with one zone, named DEFAULT_ZONE on channel 0.
        this.zones.add(new Zone(DEFAULT_ZONE, 0));
    }

    public long id() {
        return id;
    }

    public UUID owner() {
        return owner;
    }

    /**
     * The role a player holds; NONE for a null player or while the network is
     * orphaned.
     */
    public ChromaRole roleOf(UUID player) {
        if (player == null || orphaned()) {
            return ChromaRole.NONE;
        }
        if (player.equals(owner)) {
            return ChromaRole.OWNER;
        }
        return trusted.getOrDefault(player, ChromaRole.NONE);
    }

    /**
     * The trust table exactly as it is stored: the owner is never inside it.
     */
    public Map<UUID, ChromaRole> trusted() {
        return Collections.unmodifiableMap(trusted);
    }

    void setTrust(UUID player, ChromaRole role) {
        if (role == null || role == ChromaRole.NONE) {
            trusted.remove(player);
            return;
        }
        // Only grantable roles enter this table, and never for the owner: the owner
        // is stored once, in its own field.
        if (role.isGrantable() && !player.equals(owner)) {
            trusted.put(player, role);
        }
    }

    boolean forget(UUID player) {
        return trusted.remove(player) != null;
    }

    /** The owned block's absolute position: offsets are relative to it. */
    public int anchorX() {
        return anchorX;
    }

    public int anchorY() {
        return anchorY;
    }

    public int anchorZ() {
        return anchorZ;
    }

    void setAnchor(int x, int y, int z) {
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    void setSize(int x, int y, int z) {
        this.sizeX = x;
        this.sizeY = y;
        this.sizeZ = z;
    }

    /** Smallest relative offset the volume covers along one axis. */
    public static int minOffset(int size) {
        return -(size / 2);
    }

    /** Largest relative offset the volume covers along one axis. */
    public static int maxOffset(int size) {
        return size - 1 - (size / 2);
    }

    public boolean containsOffset(int relX, int relY, int relZ) {
        return relX >= minOffset(sizeX)
                && relX <= maxOffset(sizeX)
                && relY >= minOffset(sizeY)
                && relY <= maxOffset(sizeY)
                && relZ >= minOffset(sizeZ)
                && relZ <= maxOffset(sizeZ);
    }

    /**
     * Absolute coordinates are turned into offsets from the anchor before the range check.
     */
    public boolean contains(int absX, int absY, int absZ) {
        return containsOffset(absX - anchorX, absY - anchorY, absZ - anchorZ);
    }

    /**
     * Whether the owned block is currently in the world. Pure state - touches no
     * Minecraft APIs.
     */
    public boolean active() {
        return active;
    }

    void setActive(boolean active, long now) {
        this.active = active;
        // Going active clears the inactive stamp to 0; going inactive records the time passed in.
        this.inactiveSince = active ? 0L : now;
    }

    public long inactiveSince() {
        return inactiveSince;
    }

    void restoreInactiveSince(long inactiveSince) {
        this.inactiveSince = inactiveSince;
    }

    public boolean autoAdopt() {
        return autoAdopt;
    }

    void setAutoAdopt(boolean autoAdopt) {
        this.autoAdopt = autoAdopt;
    }

    public List<Zone> zones() {
        return Collections.unmodifiableList(zones);
    }

    void restoreZones(List<Zone> restored) {
        zones.clear();
        zones.addAll(restored);
        // A restored empty list still leaves the single default zone, so zone 0 always exists.
        if (zones.isEmpty()) {
            zones.add(new Zone(DEFAULT_ZONE, 0));
        }
    }

    /** Append one zone, named and placed by the caller. */
    void addZone(Zone zone) {
        zones.add(zone);
    }

    public ChromaPalette palette() {
        return palette;
    }

    void restorePalette(ChromaPalette restored) {
        this.palette = restored;
    }

    /** Number of linked blocks. */
    public int size() {
        return blocks.size();
    }

    public boolean isLinkedOffset(int packedRelative) {
        return blocks.containsKey(packedRelative);
    }

    /** The palette slot this block outputs, or -1 if it is not linked. */
    public int paletteIndexAt(int packedRelative) {
        Integer value = blocks.get(packedRelative);
        return value == null ? -1 : value & 255;
    }

    public int zoneAt(int packedRelative) {
        Integer value = blocks.get(packedRelative);
        return value == null ? -1 : value >>> 8;
    }

    public List<Integer> linkedOffsets() {
        return new ArrayList<>(blocks.keySet());
    }

    void put(int packedRelative, int paletteIndex, int zone) {
        // Palette indexes above 255 are cut to their low 8 bits. Example: index 3 in zone 2 is
        // stored as 0x203, read back as 3 and 2.
        blocks.put(packedRelative, (paletteIndex & 255) | (zone << 8));
    }

    boolean remove(int packedRelative) {
        return blocks.remove(packedRelative) != null;
    }

    /** Absolute packed position of a stored offset. */
    public long absolute(int packedRelative) {
        return ChromaPos.pack(
                anchorX + RelativePos.x(packedRelative),
                anchorY + RelativePos.y(packedRelative),
                anchorZ + RelativePos.z(packedRelative));
    }

    Integer rawAt(int packedRelative) {
        return blocks.get(packedRelative);
    }

    /**
     * An orphan time of 0 or less means not orphaned; orphan always stamps at least 1 so the flag
     * holds even with a clock reading of 0.
     */
    public boolean orphaned() {
        return orphanedSince > 0L;
    }

    public long orphanedSince() {
        return orphanedSince;
    }

    void restoreOrphanedSince(long since) {
        // Negative stored times are read as 0, and any positive time also drops the owner to
        // NO_OWNER.
        this.orphanedSince = Math.max(0L, since);
        if (this.orphanedSince > 0L) {
            this.owner = NO_OWNER;
        }
    }

    /**
     * Drop the owner and every trust grant, stamp the orphan time and replace all
     * names with fixed generic ones.
     */
    void orphan(long now) {
        // While orphaned, roleOf returns NONE for everyone, the owner field included.
        this.owner = NO_OWNER;
        this.orphanedSince = Math.max(1L, now);
        this.trusted.clear();
        this.autoAdopt = false;
        blankNames();
    }

    /** Replace zone and scene names with fixed generic ones. */
    void blankNames() {
        for (int index = 0; index < zones.size(); index++) {
            zones.set(index, new Zone(blankZoneName(index), zones.get(index).channel()));
        }
        scenes.blankNames();
    }

    public static String blankZoneName(int zoneIndex) {
        // Index 0 becomes "Default", index 1 "Zone 2", index 2 "Zone 3": names are one-based after
        // the first.
        return zoneIndex == 0 ? "Default" : "Zone " + (zoneIndex + 1);
    }

    void claimOrphan(UUID newOwner) {
        this.owner = Objects.requireNonNull(newOwner);
        this.orphanedSince = 0L;
        // Removing the new owner's grant keeps the rule that the owner never appears in the trust
        // table.
        this.trusted.remove(newOwner);
    }

    public SceneSlots scenes() {
        return scenes;
    }

    void replaceScenes(SceneSlots restored) {
        // A null restore falls back to empty scene slots, so scenes() is never null.
        this.scenes = restored == null ? new SceneSlots() : restored;
    }

    void transferOwner(UUID newOwner) {
        this.owner = Objects.requireNonNull(newOwner);
        // Only the new owner's grant is removed; the previous owner gains no trust entry.
        this.trusted.remove(newOwner);
    }
}
