package za.co.weldedor.nerodecor.chroma.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.SceneCodec;

/**
 * A hub management action — everything in the hub UI that is not
 * block-painting, expressed as one bounded record.
 *
 * <p>Wire form: {@code lng networkId, byte kindId, int a, int b,
 * boolean hasPlayer, [lng hi, lng lo], String text, byte[] blob}.
 */
public record HubAction(
		long network,
		Kind kind,
		/** Kind-specific first datum, e.g. a role or a slot. */
		int a,
		/** Kind-specific second datum. */
		int b,
		/** Present for trust management, absent otherwise. */
		UUID player,
		/** Free text, such as a zone or scene name. */
		String text,
		/** Payload, such as a stored scene. */
		byte[] blob) {

	/** Largest encoded action that {@link #decode} accepts. */
	public static final int MAX_BYTES = 2304;

	/** Longest text an action carries. */
	public static final int MAX_TEXT = 64;

	/** Stable ids — the ordinal is the wire id, so never reorder. */
	public enum Kind {
		REFRESH,
		RENAME_ZONE,
		SET_CHANNEL,
		ADD_ZONE,
		SET_TRUST,
		SET_AUTO_ADOPT,
		SCENE_ACTIVATE,
		SCENE_RENAME,
		/** Store carries the scene in {@code blob}. */
		SCENE_STORE;

		private static final Kind[] VALUES = values();
		public static Kind byId(int id) {
			return id >= 0 && id < VALUES.length ? VALUES[id] : null;
		}
	}

	public HubAction {
		text = text == null ? "" : text;
		// Cloned so a caller's array cannot change the action after construction.
		blob = blob == null ? new byte[0] : blob.clone();
	}

	public static HubAction simple(long network, Kind kind, int a, int b) {
		return new HubAction(network, kind, a, b, null, "", null);
	}

	public static HubAction named(long network, Kind kind, int a, int b, String text) {
		return new HubAction(network, kind, a, b, null, text, null);
	}

	public static HubAction trust(long network, UUID player, int role) {
		return new HubAction(network, Kind.SET_TRUST, role, 0, player, "", null);
	}

	public static HubAction storeScene(long network, int slot, byte[] scene) {
		return new HubAction(network, Kind.SCENE_STORE, slot, 0, null, "", scene);
	}

	public byte[] encode() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeLong(network);
			// Written as one byte, so Kind must stay below 256 constants.
			out.writeByte(kind.ordinal());
			out.writeInt(a);
			out.writeInt(b);
			out.writeBoolean(player != null);
			if (player != null) {
				out.writeLong(player.getMostSignificantBits());
				out.writeLong(player.getLeastSignificantBits());
			}
			// Truncates by UTF-16 units, which can split a surrogate pair at the cut.
			out.writeUTF(text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text);
			// writeShort keeps only 16 bits, so longer blobs would encode a wrong length; decode
			// refuses more than 2048.
			out.writeShort(blob.length);
			out.write(blob);
		} catch (IOException impossible) {
			throw new IllegalStateException(impossible);
		}
		return bytes.toByteArray();
	}

	public static Optional<HubAction> decode(byte[] data) {
		if (data == null || data.length > MAX_BYTES) return Optional.empty();
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
			long network = in.readLong();
			// An unknown id gives null, rejected below after the rest has been read.
			Kind kind = Kind.byId(in.readUnsignedByte());
			int a = in.readInt();
			int b = in.readInt();
			UUID player = in.readBoolean() ? new UUID(in.readLong(), in.readLong()) : null;
			String text = in.readUTF();
			int len = in.readUnsignedShort();
			// A blob is at most 2048 bytes.
			if (kind == null || text.length() > MAX_TEXT || len > SceneCodec.MAX_BYTES) {
				return Optional.empty();
			}
			byte[] blob = new byte[len];
			in.readFully(blob);
			// Trailing bytes make the whole action invalid.
			if (in.available() > 0) return Optional.empty();
			return Optional.of(new HubAction(network, kind, a, b, player, text, blob));
		} catch (IOException | RuntimeException malformed) {
			return Optional.empty();
		}
	}
}
