package za.co.weldedor.nerodecor.chroma.net;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaReach;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * Wire codec and server-side handling for editing a hub&rsquo;s scene slots
 * from the editor screen.
 *
 * <p>Every edit starts with the same header: an op byte, the network id as a
 * big-endian long, and a slot byte. {@link #apply} is the authoritative path
 * and {@link #handle} only adds the level lookup and the call-back for
 * anything refused.</p>
 * <ul>
 *   <li>{@link #OP_SAVE} &mdash; then {@code activate:byte (0/1),
 *       length:u16, scene:length bytes} in the {@link SceneCodec} encoding.
 *       Needs {@link ChromaAction#PAINT} authority; the scene is decoded by
 *       {@link SceneCodec#decode} on the way in.</li>
 *   <li>{@link #OP_ACTIVATE} &mdash; nothing more. Plays a stored slot.
 *       {@link ChromaAction#PAINT}.</li>
 *   <li>{@link #OP_CLEAR} &mdash; nothing more. Empties a slot.
 *       {@link ChromaAction#PAINT}, rate-limited per player.</li>
 *   <li>{@link #OP_TRIGGER} &mdash; the slot byte is 0; then
 *       {@code trigger:byte, maps:byte, [redstone:16 bytes][daylight:one byte
 *       per band]}. Rebinds the scene trigger; the tables ride only when
 *       {@code maps} is set. {@link ChromaAction#MANAGE}, rate-limited per
 *       player.</li>
 * </ul>
 */
public final class ChromaSceneEdits {

    /**
     * Op codes travel as the first body byte; their values are the wire contract, so renumbering
     * breaks old clients.
     */
    public static final int OP_SAVE = 0;
    public static final int OP_ACTIVATE = 1;
    public static final int OP_CLEAR = 2;
    /** Rebind a scene trigger, optionally with its redstone and daylight tables. */
    public static final int OP_TRIGGER = 3;

    private ChromaSceneEdits() {
    }

    // ---- pure codec --------------------------------------------------------

    /** Encodes a save. Fails with the codec&rsquo;s result when the scene does not encode. */
    public static ChromaResult<byte[]> encodeSave(final long network, final int slot, final Scene scene, final boolean activate) {
        final ChromaResult<byte[]> encoded = SceneCodec.encode(scene);
        if (!encoded.isOk()) {
            return encoded;
        }
        // Encoding the scene first means a failing scene never produces a half-written packet.
        final ByteArrayOutputStream out = header(OP_SAVE, network, slot);
        out.write(activate ? 1 : 0);
        final byte[] sceneBytes = encoded.value();
        // The length is written as an unsigned 16-bit value; scenes over 65535 bytes would wrap
        // and be refused by the length check on the server.
        out.write(sceneBytes.length >>> 8 & 0xFF);
        out.write(sceneBytes.length & 0xFF);
        out.write(sceneBytes, 0, sceneBytes.length);
        return ChromaResult.ok(out.toByteArray());
    }

    /** Encodes a scene trigger binding. The table bytes ride only when both tables are present. */
    public static byte[] encodeTrigger(final long network, final SceneSlots.Trigger trigger,
            final int[] redstone, final int[] daylight) {
        final ByteArrayOutputStream out = header(OP_TRIGGER, network, 0);
        out.write(trigger.ordinal());
        // Tables ride only as a pair; a lone table is dropped and the server sees no maps.
        final boolean maps = redstone != null && daylight != null;
        out.write(maps ? 1 : 0);
        if (redstone != null && daylight != null) {
            // The redstone table must hold at least 16 entries and daylight one per band, or the
            // loop throws.
            for (int i = 0; i < 16; i++) {
                out.write(redstone[i]);
            }
            for (int i = 0; i < SceneSlots.DaylightBand.values().length; i++) {
                out.write(daylight[i]);
            }
        }
        return out.toByteArray();
    }

    public static byte[] encodeActivate(final long network, final int slot) {
        return header(OP_ACTIVATE, network, slot).toByteArray();
    }

    public static byte[] encodeClear(final long network, final int slot) {
        return header(OP_CLEAR, network, slot).toByteArray();
    }

    private static ByteArrayOutputStream header(final int op, final long network, final int slot) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(op);
        // Writes the network id big-endian, matching the eight-byte read in apply.
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (network >>> shift) & 0xFF);
        }
        // Only the low eight bits of the slot are written.
        out.write(slot);
        return out;
    }

    // ---- client send -------------------------------------------------------

    /** Sends a save. Returns false without sending when the scene does not encode. */
    public static boolean sendSave(final long network, final int slot, final Scene scene, final boolean activate) {
        final ChromaResult<byte[]> encoded = encodeSave(network, slot, scene, activate);
        if (encoded.isOk()) {
            ChromaNet.sendToServer(new ChromaScenePayloads.SceneEdit(encoded.value()));
        }
        // False means nothing was sent; the caller must not wait for a reply.
        return encoded.isOk();
    }

    // ---- server handling ---------------------------------------------------

    /** Applies the edit in the sender&rsquo;s level and tells the sender when it is refused. */
    public static void handle(final ServerPlayer sender, final byte[] body) {
        // Senders outside a server level are dropped without any reply.
        if (!(sender.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        final ChromaVerdict verdict = apply(serverLevel, sender, body);
        if (!verdict.isOk()) {
            ChromaNetworks.tell(sender, verdict);
        }
    }

    /**
     * Applies one scene-slot edit: the kill switch first, the header, the
     * network lookup, the sender&rsquo;s authority on THAT network, and
     * finally the {@link ChromaScenes} edit itself.
     *
     * <p>A TRIGGER op needs {@link ChromaAction#MANAGE}; every other op needs
     * {@link ChromaAction#PAINT}.</p>
     */
    public static ChromaVerdict apply(final ServerLevel level, final ServerPlayer sender, final byte[] body) {
        if (!ChromaConfig.ENABLED.get()) {
            return ChromaVerdict.DISABLED;
        }
        // Ten bytes is the shared header: one op byte, eight network bytes, one slot byte.
        // Anything shorter cannot even name a network.
        if (body == null || body.length < 10) {
            return ChromaVerdict.BAD_OP;
        }
        final int op = body[0] & 0xFF;
        long networkId = 0;
        // Rebuilds the big-endian long written by header, most significant byte first.
        for (int i = 1; i <= 8; i++) {
            networkId = (networkId << 8) | (body[i] & 0xFF);
        }
        // The slot byte is read signed, so a sent 200 arrives as -56; range checks are left to
        // ChromaScenes.
        final int slot = body[9];
        final HubNetwork network = ChromaNetworks.store(level).get(networkId);
        if (network == null) {
            return ChromaVerdict.NO_NETWORK;
        }
        // Authority is checked against the named network before any op-specific parsing, so a
        // refused sender learns nothing about body shape.
        final ChromaVerdict near = ChromaReach.mayEditFromScreen(
                sender,
                level,
                network,
                op == OP_TRIGGER ? ChromaAction.MANAGE : ChromaAction.PAINT);
        if (!near.isOk()) {
            return near;
        }
        return switch (op) {
            case OP_SAVE -> {
                // Thirteen bytes is the header plus the activate byte and the two length bytes.
                if (body.length < 13) {
                    yield ChromaVerdict.BAD_OP;
                }
                final boolean activate = body[10] != 0;
                // Unsigned 16-bit length, high byte first; for example bytes 0x01 0x02 give 258.
                final int sceneLength = (body[11] & 0xFF) << 8 | (body[12] & 0xFF);
                // The length must account for every remaining byte exactly, so trailing or missing
                // bytes are refused rather than ignored.
                if (body.length != 13 + sceneLength) {
                    yield ChromaVerdict.BAD_OP;
                }
                final ChromaResult<Scene> scene = SceneCodec.decode(Arrays.copyOfRange(body, 13, 13 + sceneLength));
                if (!scene.isOk()) {
                    yield ChromaVerdict.BAD_SCENE;
                }
                yield ChromaScenes.save(level, sender, networkId, slot, scene.value(), activate);
            }
            // Activate and clear carry nothing past the header, so any extra byte is a malformed
            // request.
            case OP_ACTIVATE -> body.length == 10
                    ? ChromaScenes.activate(level, sender, networkId, slot)
                    : ChromaVerdict.BAD_OP;
            case OP_CLEAR -> {
                if (body.length != 10) {
                    yield ChromaVerdict.BAD_OP;
                }
                // The rate check comes after the length check so a malformed clear does not spend
                // a token.
                final ChromaVerdict rate = ChromaNetworks.limiter().tryAcquire(sender.getUUID(), 1, System.nanoTime());
                yield rate.isOk()
                        ? ChromaScenes.clear(ChromaNetworks.store(level), networkId, sender.getUUID(), slot)
                        : rate;
            }
            case OP_TRIGGER -> {
                if (body.length < 12) {
                    yield ChromaVerdict.BAD_OP;
                }
                // Read unsigned so a high byte cannot index the Trigger values as a negative
                // number.
                final int t = body[10] & 0xFF;
                if (t >= SceneSlots.Trigger.values().length) {
                    yield ChromaVerdict.BAD_OP;
                }
                int[] redstone = null;
                int[] daylight = null;
                // Any non-zero byte counts as set, matching the encoder's 0 or 1.
                final boolean maps = body[11] != 0;
                if (maps) {
                    final int bands = SceneSlots.DaylightBand.values().length;
                    // With tables the body is 12 header-and-flag bytes, 16 redstone bytes and one
                    // per daylight band; with four bands that is 32.
                    if (body.length != 28 + bands) {
                        yield ChromaVerdict.BAD_OP;
                    }
                    redstone = new int[16];
                    for (int i = 0; i < redstone.length; i++) {
                        // Table bytes are taken signed, so values above 127 arrive negative; the
                        // encoder writes only the low eight bits of each entry.
                        redstone[i] = body[12 + i];
                    }
                    daylight = new int[bands];
                    for (int i = 0; i < bands; i++) {
                        daylight[i] = body[12 + redstone.length + i];
                    }
                } else if (body.length != 12) {
                    yield ChromaVerdict.BAD_OP;
                }
                // Rate-limited per player, like a clear.
                final ChromaVerdict rate = ChromaNetworks.limiter().tryAcquire(sender.getUUID(), 1, System.nanoTime());
                yield rate.isOk()
                        ? ChromaScenes.setTrigger(ChromaNetworks.store(level), networkId, sender.getUUID(),
                                SceneSlots.Trigger.values()[t], redstone, daylight)
                        : rate;
            }
            default -> ChromaVerdict.BAD_OP;
        };
    }
}
