package za.co.weldedor.nerodecor.link;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * The section builders behind NeroLink's Chroma sections: every
 * {@code chroma_*} resource resolves to one of these methods.
 *
 * <p>They read the network model through a {@link ChromaLinkSource}. A player
 * with no role in a hub does not see it: {@link #hubs} omits it and the
 * per-hub sections answer empty, so a no-access probe looks the same as a
 * network that does not exist.
 */
public final class ChromaLinkSections {
    /** The most hub rows one {@code chroma_hubs} listing carries. */
    static final int MAX_HUBS = 64;

    private ChromaLinkSections() {}

    /**
     * The id a companion shows: lower-case hex of the network id, no
     * {@code 0x} prefix, sixteen digits. {@link #parseHubId} is its inverse.
     */
    public static String hubId(long networkId) {
        // The %016x pads to a fixed width, so ids sort the same as text and as numbers; a negative
        // id prints as its sixteen-digit two's-complement form, which parseUnsignedLong reads
        // back.
        return String.format(Locale.ROOT, "%016x", networkId);
    }

    /**
     * The network id named by a companion's {@code hub} argument: one to
     * sixteen hex digits after trimming. Zero is not a network.
     */
    public static Optional<Long> parseHubId(String text) {
        if (text == null) {
            return Optional.empty();
        }
        String id = text.trim();
        // More than sixteen digits would overflow a long, so such input is refused here instead of
        // throwing from the parse below.
        if (id.isEmpty() || id.length() > 16) {
            return Optional.empty();
        }
        for (int i = 0; i < id.length(); i++) {
            // Character.digit also accepts upper-case and non-ASCII hex digits, so "00AB" and
            // "00ab" name the same hub.
            if (Character.digit(id.charAt(i), 16) < 0) {
                return Optional.empty();
            }
        }
        // 16 digits can set bit 63, so the id is parsed unsigned.
        long networkId = Long.parseUnsignedLong(id, 16);
        return networkId == 0 ? Optional.empty() : Optional.of(networkId);
    }

    /** The display name of a hub: "Chroma Hub " plus the last four hex digits of its id. */
    public static String hubName(long networkId) {
        String id = hubId(networkId);
        // Takes the last four characters of the padded id, so id 0x1a2b gives "Chroma Hub 1A2B";
        // two hubs can share a name, never an id.
        return "Chroma Hub " + id.substring(id.length() - 4).toUpperCase(Locale.ROOT);
    }

    /**
     * The caller's role in one hub. A {@code null} network or caller is
     * {@link ChromaRole#NONE}.
     */
    static ChromaRole roleOf(HubNetwork network, UUID viewer) {
        return network == null || viewer == null ? ChromaRole.NONE : network.roleOf(viewer);
    }

    /** True when this caller holds at least the role {@link ChromaAction#VIEW} needs. */
    public static boolean visible(HubNetwork network, UUID viewer) {
        return roleOf(network, viewer).atLeast(ChromaAction.VIEW.minimum());
    }

    /**
     * The highest brightness among a hub's palette entries, or
     * {@link OptionalInt#empty} for an empty palette.
     */
    public static OptionalInt brightness(HubNetwork network) {
        ChromaPalette palette = network.palette();
        // Starts below any real brightness so that an empty palette stays at -1 and maps to empty.
        int best = -1;
        for (int i = 0; i < palette.size(); i++) {
            best = Math.max(best, palette.get(i).brightness());
        }
        return best < 0 ? OptionalInt.empty() : OptionalInt.of(best);
    }

    /**
     * What one zone is showing: the palette entry most of its linked blocks
     * use. Null when the zone has no blocks or the winning index is not in
     * the palette.
     */
    public static ChromaColor zoneColour(HubNetwork network, int zoneIndex) {
        // Counts only indices 0 to 255; anything outside that range is skipped instead of indexed.
        int[] tally = new int[256];
        for (int rel : network.linkedOffsets()) {
            if (network.zoneAt(rel) == zoneIndex) {
                int pick = network.paletteIndexAt(rel);
                if (pick >= 0 && pick < tally.length) {
                    tally[pick]++;
                }
            }
        }
        int winner = -1;
        for (int i = 0; i < tally.length; i++) {
            // The strict comparison means that on a tie the lowest palette index wins, so the
            // answer does not depend on block iteration order.
            if (tally[i] > 0 && (winner < 0 || tally[i] > tally[winner])) {
                winner = i;
            }
        }
        // A winner past the end of the palette still gives null, the same as a zone with no
        // blocks.
        return winner < 0 || !network.palette().isValidIndex(winner) ? null : network.palette().get(winner);
    }

    /** How many linked blocks belong to this zone. */
    public static int zoneBlocks(HubNetwork network, int zoneIndex) {
        int n = 0;
        for (int rel : network.linkedOffsets()) {
            if (network.zoneAt(rel) == zoneIndex) {
                n++;
            }
        }
        return n;
    }

    /* ---- section builders ---- */

    /**
     * {@code chroma_hubs}: every hub the caller may view, at most
     * {@value #MAX_HUBS} rows.
     */
    public static JsonObject hubs(ChromaLinkSource source, UUID viewer) {
        JsonObject root = envelope(source);
        JsonArray rows = new JsonArray();

        List<HubNetwork> visible = new ArrayList<>();
        // A null or disabled source still gets an envelope with an empty list, so clients see
        // chroma_enabled false and no hubs.
        if (source != null && source.enabled()) {
            for (HubNetwork network : source.networks()) {
                if (visible(network, viewer)) {
                    visible.add(network);
                }
            }
        }
        // Owned hubs first, so they survive truncation, then by hex id.
        visible.sort(Comparator
            .comparing((HubNetwork n) -> n.roleOf(viewer) != ChromaRole.OWNER)
            .thenComparing(n -> hubId(n.id())));

        for (HubNetwork network : visible) {
            if (rows.size() >= MAX_HUBS) {
                break;
            }
            rows.add(hubRow(network, viewer));
        }
        root.add("hubs", rows);
        // Counts every visible hub, not just the rows sent, so hubs_visible minus the row count is
        // how many were cut off.
        root.addProperty("hubs_visible", visible.size());
        root.addProperty("truncated", visible.size() > rows.size());
        return root;
    }

    /**
     * One {@code chroma_hubs} entry: id, name, the caller's role, state,
     * scene playback, brightness and a count of trusted members per role.
     */
    public static JsonObject hubRow(HubNetwork network, UUID viewer) {
        ChromaRole role = roleOf(network, viewer);
        SceneSlots scenes = network.scenes();
        JsonObject row = new JsonObject();
        row.addProperty("hub", hubId(network.id()));
        row.addProperty("name", hubName(network.id()));
        row.addProperty("role", role.id());
        row.addProperty("can_control", role.atLeast(ChromaAction.PAINT.minimum()));

        row.addProperty("active", network.active());
        row.addProperty("blocks", network.size());
        row.addProperty("zones", network.zones().size());
        row.addProperty("scenes", scenes.filled());
        int activeSlot = scenes.active();
        row.addProperty("active_scene", activeSlot);
        Scene playing = scenes.activeScene();
        row.addProperty("active_scene_name", playing == null ? null : playing.name());
        row.addProperty("animating", playing != null);
        row.addProperty("trigger", scenes.trigger().id());

        OptionalInt brightness = brightness(network);
        if (brightness.isPresent()) {
            row.addProperty("brightness", brightness.getAsInt());
        } else {
            // Sent as an explicit JSON null so the key is always present for clients, even when
            // the palette is empty.
            row.add("brightness", JsonNull.INSTANCE);
        }

        Map<ChromaRole, Integer> counts = new EnumMap<>(ChromaRole.class);
        // Counts only the roles listed below; any other role in the trusted map is tallied but not
        // reported.
        for (ChromaRole granted : network.trusted().values()) {
            counts.merge(granted, 1, Integer::sum);
        }
        JsonObject members = new JsonObject();
        members.addProperty("admin", counts.getOrDefault(ChromaRole.ADMIN, 0));
        members.addProperty("painter", counts.getOrDefault(ChromaRole.PAINTER, 0));
        members.addProperty("viewer", counts.getOrDefault(ChromaRole.VIEWER, 0));
        row.add("members", members);
        return row;
    }

    /**
     * {@code chroma_zones}: one hub's zones. A hub the caller cannot see
     * answers with no hub fields and no rows, the same as an id that names
     * no hub.
     */
    public static JsonObject zones(ChromaLinkSource source, UUID viewer, String hubRef) {
        JsonObject root = envelope(source);
        JsonArray rows = new JsonArray();
        Optional<HubNetwork> network = find(source, viewer, hubRef);
        // Hub fields are added only when the hub is found, so a hidden or unknown hub yields just
        // the envelope and an empty list.
        network.ifPresent(n -> {
            root.addProperty("hub", hubId(n.id()));
            root.addProperty("name", hubName(n.id()));
            root.addProperty("role", roleOf(n, viewer).id());
            List<HubNetwork.Zone> zones = n.zones();
            for (int i = 0; i < zones.size(); i++) {
                HubNetwork.Zone zone = zones.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("zone", i);
                row.addProperty("name", zone.name());
                row.addProperty("channel", zone.channel());
                ChromaColor colour = zoneColour(n, i);
                row.addProperty("colour", colour == null ? null : colour.toHex());
                if (colour == null) {
                    row.add("brightness", JsonNull.INSTANCE);
                } else {
                    row.addProperty("brightness", colour.brightness());
                }
                row.addProperty("blocks", zoneBlocks(n, i));
                rows.add(row);
            }
        });
        root.add("zones", rows);
        return root;
    }

    /**
     * {@code chroma_scenes}: one hub's 8 slots, always present, with
     * {@code filled} telling empty from stocked, plus the active slot. Empty
     * when the hub is not visible to the caller, as for the zones.
     */
    public static JsonObject scenes(ChromaLinkSource source, UUID viewer, String hubRef) {
        JsonObject root = envelope(source);
        JsonArray rows = new JsonArray();
        Optional<HubNetwork> found = find(source, viewer, hubRef);
        found.ifPresent(n -> {
            SceneSlots slots = n.scenes();
            root.addProperty("hub", hubId(n.id()));
            root.addProperty("name", hubName(n.id()));
            root.addProperty("role", roleOf(n, viewer).id());
            root.addProperty("active_scene", slots.active());
            // Same test hubRow uses for its "animating" flag.
            root.addProperty("animating", slots.activeScene() != null);
            root.addProperty("trigger", slots.trigger().id());
            // Always emits eight rows, filled or not, so clients can index slots by position.
            for (int i = 0; i < SceneSlots.SLOTS; i++) {
                Scene slot = slots.scene(i);
                JsonObject row = new JsonObject();
                row.addProperty("slot", i);
                row.addProperty("name", slot == null ? null : slot.name());
                row.addProperty("filled", slot != null);
                row.addProperty("active", slot != null && slots.active() == i);
                rows.add(row);
            }
        });
        root.add("slots", rows);
        return root;
    }

    /**
     * The visible hub an id names, or empty. Disabled, unparsable, unknown
     * and not visible all give the same empty answer.
     */
    static Optional<HubNetwork> find(ChromaLinkSource source, UUID viewer, String hubRef) {
        if (source == null || !source.enabled()) {
            return Optional.empty();
        }
        // Every failure collapses to empty here, so callers cannot tell an unknown id from one
        // they may not view.
        return parseHubId(hubRef)
            .flatMap(source::hub)
            .map(ChromaLinkSource.Hub::network)
            .filter(n -> visible(n, viewer));
    }

    private static JsonObject envelope(ChromaLinkSource source) {
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", NeroDecorLinkModule.SCHEMA_VERSION);
        root.addProperty("chroma_enabled", source != null && source.enabled());
        return root;
    }
}
