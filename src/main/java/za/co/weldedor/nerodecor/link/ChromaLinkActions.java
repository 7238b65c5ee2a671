package za.co.weldedor.nerodecor.link;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongPredicate;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerolandcore.link.LinkActionHandler;
import za.co.weldedor.nerolandcore.link.LinkActionResult;
import za.co.weldedor.nerolandcore.link.LinkActionResult.Error;

/**
 * The trust-gated action surface — scene, colour and brightness control of
 * the player's hubs.
 *
 * <p>The hub is resolved only if it is visible to the player, role is
 * checked before the action runs, and colour edits touch only zones the
 * player can edit now — the rest read as {@code PROTECTED}.
 */
public final class ChromaLinkActions implements LinkActionHandler {

    /** The four mutating actions, in their own vocabulary. */
    public static final String APPLY_SCENE = "apply_scene";
    public static final String SET_ZONE_COLOUR = "set_zone_colour";
    public static final String TOGGLE_ANIMATION = "toggle_animation";
    public static final String SET_BRIGHTNESS = "set_brightness";

    /** Every action NeroDecor declares. */
    public static final List<String> ACTIONS = List.of(
            APPLY_SCENE, SET_ZONE_COLOUR, TOGGLE_ANIMATION, SET_BRIGHTNESS);

    /** Params beyond a kilobyte are refused. */
    static final int MAX_BODY_BYTES = 1024;

    /**
     * Looked up on every call, so a world that has stopped or restarted is seen at once.
     */
    private final Supplier<ChromaLinkSource> source;

    /**
     * Per-player limiter, checked before the body is parsed or the world is read.
     */
    private final LinkRateLimiter limiter;

    /** Hub id → last played slot: the animation toggle's memory. */
    private final Map<Long, Integer> lastPlayed = new ConcurrentHashMap<>();

    /**
     * Production clock is System.nanoTime; the package-private constructor lets the clock be
     * injected.
     */
    public ChromaLinkActions(Supplier<ChromaLinkSource> source) {
        this(source, System::nanoTime);
    }

    ChromaLinkActions(Supplier<ChromaLinkSource> source, LongSupplier clock) {
        this.source = source;
        this.limiter = new LinkRateLimiter(clock);
    }

    @Override
    public String moduleId() {
        return "nerodecor";
    }

    @Override
    public List<String> actionIds() {
        return ACTIONS;
    }

    /**
     * Drops rate-limit state and every hub's remembered slot.
     */
    void clear() {
        limiter.clear();
        lastPlayed.clear();
    }

    @Override
    public LinkActionResult execute(UUID playerId, String actionId, JsonObject params) {
        // Unknown ids are refused before the player or the rate limit is looked at.
        if (!ACTIONS.contains(actionId)) {
            return invalid("unknown_action");
        }
        if (playerId == null) {
            return notOwner(); // No actor → no hub: refused before any lookup.
        }
        // A call refused later for bad params still uses up its place in the rate limit.
        if (!limiter.tryAcquire(playerId)) {
            return invalid("rate_limited");
        }
        JsonObject body = params == null ? new JsonObject() : params;
        // Measured as UTF-8 bytes of the serialized JSON, not characters; a null params counts as
        // "{}".
        if (body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length
                > MAX_BODY_BYTES) {
            return invalid("too_large");
        }
        ChromaLinkSource world = source.get();
        if (world == null) {
            return LinkActionResult.error(Error.INTERNAL, "not_running");
        }
        // Kill switch: fenced before the hub is even resolved —
        // a disabled module answers one verdict, not a probe of live hubs.
        if (!world.enabled()) {
            return LinkActionResult.error(Error.ACTION_DISABLED, "chroma_disabled");
        }
        // A missing or non-string "hub" gives the same not_owner verdict as an unknown hub.
        String hubToken = string(body, "hub").orElse(null);
        Optional<ChromaLinkSource.Hub> resolved = hubToken == null
                ? Optional.empty()
                : ChromaLinkSections.parseHubId(hubToken).flatMap(world::hub);
        if (resolved.isEmpty()
                || !ChromaLinkSections.visible(resolved.get().network(), playerId)) {
            return notOwner(); // Absent and not yours are the same verdict.
        }
        ChromaLinkSource.Hub hub = resolved.get();
        HubNetwork network = hub.network();
        // Every action, including scene and toggle, needs at least the PAINT minimum role.
        if (!network.roleOf(playerId).atLeast(ChromaAction.PAINT.minimum())) {
            return LinkActionResult.error(Error.NOT_OWNER, "role");
        }
        LongPredicate editor = world.editor(playerId, hub);
        if (editor == null) {
            // No editor: the player has to be online to edit.
            return LinkActionResult.error(Error.PLAYER_OFFLINE_REQUIRED, "offline");
        }
        ChromaVerdict verdict = switch (actionId) {
            case APPLY_SCENE -> applyScene(world, hub, playerId, body);
            case SET_ZONE_COLOUR -> setZoneColour(world, hub, playerId, body, editor);
            case TOGGLE_ANIMATION -> toggleAnimation(world, hub, playerId);
            case SET_BRIGHTNESS -> setBrightness(world, hub, playerId, body, editor);
            default -> ChromaVerdict.BAD_OP;
        };
        // A null verdict means a required param was missing or malformed.
        if (verdict == null) {
            return invalid("bad_params");
        }
        if (!verdict.isOk()) {
            return refused(verdict);
        }
        // Refresh the animation toggle's memory from wherever the slots now
        // point (any mutation can move the live scene).
        int active = network.scenes().active();
        if (SceneSlots.isSlot(active)) {
            lastPlayed.put(network.id(), active);
        }
        JsonObject state = new JsonObject();
        state.add("hub", ChromaLinkSections.hubRow(network, playerId));
        return LinkActionResult.ok(state);
    }

    // --- Actions --------------------------------------------------------------

    private ChromaVerdict applyScene(
            ChromaLinkSource world, ChromaLinkSource.Hub hub, UUID player, JsonObject body) {
        // Only a whole-number JSON value counts; a quoted "3" is treated as missing.
        OptionalInt slot = integer(body, "slot");
        if (slot.isEmpty()) {
            return null;
        }
        if (!SceneSlots.isSlot(slot.getAsInt())) {
            return ChromaVerdict.BAD_SLOT;
        }
        // A scene change is billed as one op, whatever the scene holds.
        ChromaVerdict rate = world.charge(player, 1);
        if (!rate.isOk()) {
            return rate;
        }
        return ChromaScenes.activate(
                hub.store(), hub.network().id(), player, slot.getAsInt(), hub.gameTime());
    }

    /** The animation is a scene being on: toggle off stops the live scene;
     *  toggle on replays the slot that last played, or the first slot with
     *  a scene. */
    private ChromaVerdict toggleAnimation(
            ChromaLinkSource world, ChromaLinkSource.Hub hub, UUID player) {
        HubNetwork network = hub.network();
        SceneSlots slots = network.scenes();
        int target;
        if (slots.activeScene() != null) {
            // Stored before the stop so a later toggle-on replays this slot.
            lastPlayed.put(network.id(), slots.active()); // remember before stopping
            // Activating -1 stops the live scene.
            target = -1;
        } else {
            Integer last = lastPlayed.get(network.id());
            // The remembered slot is used only if it still holds a scene; otherwise the lowest
            // filled slot.
            target = last != null && slots.scene(last) != null ? last : firstFilled(slots);
            if (target == -1) {
                return ChromaVerdict.BAD_SLOT; // nothing saved to play
            }
        }
        // Billed only after a target is found, so an empty toggle-on costs nothing.
        ChromaVerdict rate = world.charge(player, 1);
        if (!rate.isOk()) {
            return rate;
        }
        return ChromaScenes.activate(hub.store(), network.id(), player, target, hub.gameTime());
    }

    private ChromaVerdict setZoneColour(
            ChromaLinkSource world, ChromaLinkSource.Hub hub, UUID player, JsonObject body,
            LongPredicate editor) {
        OptionalInt zone = integer(body, "zone");
        Optional<ChromaColor> parsed = string(body, "colour").flatMap(ChromaColor::parseHex);
        if (zone.isEmpty() || parsed.isEmpty()) {
            return null;
        }
        HubNetwork network = hub.network();
        // Zone must fall in [0, zones().size()); with 3 zones only 0, 1 and 2 pass.
        if (zone.getAsInt() < 0 || zone.getAsInt() >= network.zones().size()) {
            return ChromaVerdict.BAD_ZONE;
        }
        // The panel's colour is a request, not an identity: the hub's current
        // brightness is kept (15 when it has none).
        int brightness = ChromaLinkSections.brightness(network).orElse(ChromaColor.MAX_BRIGHTNESS);
        ChromaColor colour = parsed.get().withBrightness(brightness);
        // Reuse a matching palette entry; otherwise append.
        ChromaPalette palette = network.palette();
        int index = palette.indexOf(colour);
        List<ChromaOp> ops = new ArrayList<>();
        if (index < 0) {
            if (palette.isFull()) {
                return ChromaVerdict.BAD_OP; // palette full
            }
            // The new entry goes at the current size, so a palette of 5 gets index 5.
            index = palette.size();
            ops.add(ChromaOp.setPaletteEntry(index, colour));
        }
        List<Integer> targets = new ArrayList<>();
        for (int rel : network.linkedOffsets()) {
            if (network.zoneAt(rel) == zone.getAsInt()) {
                targets.add(rel);
                // Blocks already at the index get no op, so a zone already that colour may yield
                // no ops, or only the palette entry.
                if (network.paletteIndexAt(rel) != index) {
                    ops.add(ChromaOp.setIndex(rel, index));
                }
            }
        }
        if (targets.isEmpty()) {
            return ChromaVerdict.NOT_LINKED;
        }
        // One refusal for the whole batch: a zone containing anything the
        // player cannot edit now is refused.
        for (int rel : targets) {
            if (!editor.test(network.absolute(rel))) {
                return ChromaVerdict.PROTECTED;
            }
        }
        return apply(world, hub, player, ops, editor);
    }

    private ChromaVerdict setBrightness(
            ChromaLinkSource world, ChromaLinkSource.Hub hub, UUID player, JsonObject body,
            LongPredicate editor) {
        OptionalInt value = integer(body, "value");
        if (value.isEmpty()) {
            return null;
        }
        // Brightness is on a 0–15 scale, the same range as the 15 default used for colour edits.
        if (value.getAsInt() < 0 || value.getAsInt() > ChromaColor.MAX_BRIGHTNESS) {
            return ChromaVerdict.BAD_OP;
        }
        ChromaPalette palette = hub.network().palette();
        if (palette.size() == 0) {
            return ChromaVerdict.NOT_LINKED;
        }
        List<ChromaOp> ops = new ArrayList<>();
        // Every palette entry is rewritten, even ones already at this brightness.
        for (int i = 0; i < palette.size(); i++) {
            ops.add(ChromaOp.setPaletteEntry(i, palette.get(i).withBrightness(value.getAsInt())));
        }
        return apply(world, hub, player, ops, editor);
    }

    /** Bills the ops, then applies them in batches of 512, stopping at the
     *  first refused batch. */
    private static ChromaVerdict apply(
            ChromaLinkSource world, ChromaLinkSource.Hub hub, UUID player,
            List<ChromaOp> ops, LongPredicate editor) {
        // The whole list is billed once up front; a later refused batch does not refund it.
        ChromaVerdict rate = world.charge(player, ops.size());
        if (!rate.isOk()) {
            return rate;
        }
        // 1,100 ops go as batches of 512, 512 and 76; earlier batches stay applied if a later one
        // is refused.
        for (int from = 0; from < ops.size(); from += ChromaOpBatch.MAX_OPS) {
            List<ChromaOp> chunk = ops.subList(
                    from, Math.min(ops.size(), from + ChromaOpBatch.MAX_OPS));
            ChromaResult<ChromaOpBatch> batch = ChromaOpBatch.of(chunk);
            if (!batch.isOk()) {
                return ChromaVerdict.BAD_OP;
            }
            ChromaVerdict verdict =
                    hub.store().applyOps(hub.network().id(), player, batch.value(), editor);
            if (!verdict.isOk()) {
                return verdict;
            }
        }
        return ChromaVerdict.OK;
    }

    private static int firstFilled(SceneSlots slots) {
        // Scans slots 0 to 7; returns -1 when none hold a scene.
        for (int slot = 0; slot < SceneSlots.SLOTS; slot++) {
            if (slots.scene(slot) != null) {
                return slot;
            }
        }
        return -1;
    }

    // --- Verdict translation ---------------------------------------------------

    /** Model verdict → the link error vocabulary. */
    static LinkActionResult refused(ChromaVerdict verdict) {
        // Role, network and protection refusals map to NOT_OWNER; any other verdict becomes a
        // validation error carrying its id.
        return switch (verdict) {
            case NO_PERMISSION -> LinkActionResult.error(Error.NOT_OWNER, "role");
            // No network reads the same as a hub that is absent or not the player's.
            case NO_NETWORK -> notOwner();
            case PROTECTED -> LinkActionResult.error(Error.NOT_OWNER, "protected");
            case DISABLED -> LinkActionResult.error(Error.ACTION_DISABLED, "chroma_disabled");
            default -> invalid(verdict.id());
        };
    }

    // --- Helpers ---------------------------------------------------------------

    private static LinkActionResult notOwner() {
        return LinkActionResult.error(Error.NOT_OWNER, "not_owner");
    }

    private static LinkActionResult invalid(String token) {
        return LinkActionResult.error(Error.VALIDATION, token);
    }

    private static Optional<String> string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value instanceof JsonPrimitive primitive && primitive.isString()) {
            return Optional.of(primitive.getAsString());
        }
        return Optional.empty();
    }

    /** A JSON integer (no fractions, no quoting): a value that does not fit
     *  an int is absent, not truncated toward it. */
    private static OptionalInt integer(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value instanceof JsonPrimitive primitive && primitive.isNumber()) {
            double d = primitive.getAsDouble();
            // Rejects fractions and values outside int range; 3.0 gives 3, 3.5 and 3e10 give
            // absent.
            if (d == Math.rint(d)
                    && d >= Integer.MIN_VALUE
                    && d <= Integer.MAX_VALUE) {
                return OptionalInt.of((int) d);
            }
        }
        return OptionalInt.empty();
    }
}
