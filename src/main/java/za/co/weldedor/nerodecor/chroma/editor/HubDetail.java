/*
 * Carries one hub's state from server to client as an immutable record that the client's editor
 * model is built from. The compact constructor clones the arrays and copies the lists, so the
 * caller's later changes do not reach the record. encode writes every field in a fixed order after
 * a VERSION byte, cutting text to MAX_TEXT code points. decode reads them back in the same order
 * and checks each count and value against a limit. It returns empty on any bound breach, trailing
 * byte or read failure.
 */
package za.co.weldedor.nerodecor.chroma.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;

/**
 * The bounded server-to-client snapshot of one hub: its size and
 * limits, palette, zones, cells, trusted players, scene slots and the
 * last notice.
 *
 * <h2>Size</h2>
 *
 * Offsets are relative-packed. A snapshot is bounded by
 * {@link #MAX_BLOCKS} and {@link #MAX_BYTES}.
 */
public record HubDetail(
		long network,
		int role,
		boolean active,
		boolean autoAdopt,
		int sizeX, int sizeY, int sizeZ,
		int maxBlocks,
		int maxZones,
		int[] palette,
		/** Zone names, and the channel each is turned to. */
		List<Zone> zones,
		/** One entry per cell: the offset and {@code value} as the server holds it. */
		int[] offsets,
		int[] values,
		List<Trust> trusted,
		List<Slot> scenes,
		/** Index of the active scene, or -1 for none. */
		int activeScene,
		/** The last verdict's id. */
		String notice) {

	/**
	 * decode rejects any snapshot whose first byte differs from this, so a change to the field
	 * layout needs a new value here.
	 */
	public static final int VERSION = 1;

	/** A ceiling on one encoded snapshot. */
	public static final int MAX_BYTES = 64 * 1024;

	/**
	 * Only decode checks this bound; encode writes offsets.length as an unsigned short whatever
	 * its size.
	 */
	public static final int MAX_BLOCKS = 4096;
	public static final int MAX_TRUSTED = 64;
	public static final int MAX_SLOTS = 16;

	/** Longest text {@link #encode()} writes, in code points. */
	public static final int MAX_TEXT = 32;

	/** The four roles, in ascending order of permission. */
	public static final int ROLE_VIEWER = 1;
	public static final int ROLE_PAINTER = 2;
	public static final int ROLE_ADMIN = 3;
	public static final int ROLE_OWNER = 4;

	public record Zone(String name, int channel) {}

	public record Trust(UUID player, int role) {}

	public record Slot(String name, byte[] scene) {}

	/**
	 * List.copyOf throws on a null list or element; a null notice becomes the empty string
	 * instead.
	 */
	public HubDetail {
		palette = palette.clone();
		offsets = offsets.clone();
		values = values.clone();
		zones = List.copyOf(zones);
		trusted = List.copyOf(trusted);
		scenes = List.copyOf(scenes);
		notice = notice == null ? "" : notice;
		if (offsets.length != values.length) {
			throw new IllegalArgumentException("offsets and values differ in length");
		}
	}

	/** The same hub with a different notice. */
	public HubDetail withNotice(String notice) {
		// Passing the record's own arrays back through the constructor clones them again, so both
		// records own separate copies.
		return new HubDetail(network, role, active, autoAdopt,
				sizeX, sizeY, sizeZ, maxBlocks, maxZones, palette, zones,
				offsets, values, trusted, scenes, activeScene, notice);
	}

	/** How many cells the hub reports, without cloning the arrays to find out. */
	public int blockCount() { return offsets.length; }

	/**
	 * These checks use >=, so they depend on the role constants staying in ascending order.
	 */
	public boolean canPaint() { return role >= ROLE_PAINTER; }
	public boolean canManage() { return role >= ROLE_ADMIN; }
	public boolean canTrust() { return role >= ROLE_OWNER; }

	// === wire =========================================================

	public byte[] encode() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeByte(VERSION);
			out.writeLong(network);
			out.writeByte(role);
			// Bit 0 holds active and bit 1 holds autoAdopt; decode tests the same bits. For
			// example, active without autoAdopt writes 1.
			out.writeByte((active ? 1 : 0) | (autoAdopt ? 2 : 0));
			// writeByte keeps only the low 8 bits and decode reads them unsigned, so only sizes
			// from 0 to 255 come back unchanged.
			out.writeByte(sizeX); out.writeByte(sizeY); out.writeByte(sizeZ);
			out.writeShort(maxBlocks);
			out.writeByte(maxZones);
			out.writeShort(palette.length);
			for (int p : palette) out.writeInt(p);
			out.writeByte(zones.size());
			for (Zone z : zones) {
				out.writeUTF(cut(z.name()));
				out.writeByte(z.channel());
			}
			out.writeShort(offsets.length);
			for (int i = 0; i < offsets.length; i++) {
				out.writeInt(offsets[i]);
				// Each value keeps the zone in its high byte and the palette index in its low
				// byte, as EditorModel splits it.
				out.writeShort(values[i]);
			}
			out.writeByte(trusted.size());
			for (Trust t : trusted) {
				out.writeLong(t.player().getMostSignificantBits());
				out.writeLong(t.player().getLeastSignificantBits());
				out.writeByte(t.role());
			}
			out.writeByte(scenes.size());
			for (Slot s : scenes) {
				out.writeUTF(cut(s.name()));
				out.writeShort(s.scene().length);
				out.write(s.scene());
			}
			// A value of -1 is written as the byte 0xFF; decode reads it as a signed byte to get
			// -1 back.
			out.writeByte(activeScene);
			out.writeUTF(cut(notice));
		} catch (IOException impossible) {
			throw new IllegalStateException(impossible);
		}
		return bytes.toByteArray();
	}

	/** Empty unless every field is within bounds. */
	public static Optional<HubDetail> decode(byte[] data) {
		if (data == null || data.length > MAX_BYTES) return Optional.empty();
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
			if (in.readUnsignedByte() != VERSION) return Optional.empty();
			long network = in.readLong();
			int role = in.readUnsignedByte();
			int flags = in.readUnsignedByte();
			int sx = in.readUnsignedByte(), sy = in.readUnsignedByte(), sz = in.readUnsignedByte();
			int maxBlocks = in.readUnsignedShort();
			int maxZones = in.readUnsignedByte();
			int paletteSize = in.readUnsignedShort();
			// A role above owner, or more palette entries than ChromaPalette allows, rejects the
			// whole snapshot.
			if (role > ROLE_OWNER || paletteSize > ChromaPalette.MAX_ENTRIES) return Optional.empty();
			int[] palette = new int[paletteSize];
			for (int i = 0; i < paletteSize; i++) {
				palette[i] = in.readInt();
				if (!ChromaColor.isValidPacked(palette[i])) return Optional.empty();
			}
			int zoneCount = in.readUnsignedByte();
			if (zoneCount > ZoneAssignment.MAX_ZONES) return Optional.empty();
			List<Zone> zones = new ArrayList<>();
			for (int i = 0; i < zoneCount; i++) {
				String name = in.readUTF();
				int channel = in.readUnsignedByte();
				// Names are checked against 64 UTF-16 units here, not against MAX_TEXT.
				if (name.length() > 64 || channel >= ZoneAssignment.MAX_CHANNELS) return Optional.empty();
				zones.add(new Zone(name, channel));
			}
			int blocks = in.readUnsignedShort();
			if (blocks > MAX_BLOCKS) return Optional.empty();
			int[] offsets = new int[blocks];
			int[] values = new int[blocks];
			for (int i = 0; i < blocks; i++) {
				offsets[i] = in.readInt();
				values[i] = in.readUnsignedShort();
				// Values are read unsigned, so a zone number in the high byte at or above
				// MAX_ZONES fails the check.
				if (!RelativePos.isValid(offsets[i]) || values[i] >>> 8 >= ZoneAssignment.MAX_ZONES) {
					return Optional.empty();
				}
			}
			int trustCount = in.readUnsignedByte();
			if (trustCount > MAX_TRUSTED) return Optional.empty();
			List<Trust> trusted = new ArrayList<>();
			for (int i = 0; i < trustCount; i++) {
				UUID id = new UUID(in.readLong(), in.readLong());
				int r = in.readUnsignedByte();
				// A trusted entry must carry a role from viewer to admin, so an owner role in the
				// list is rejected.
				if (r < ROLE_VIEWER || r > ROLE_ADMIN) return Optional.empty();
				trusted.add(new Trust(id, r));
			}
			int slots = in.readUnsignedByte();
			if (slots > MAX_SLOTS) return Optional.empty();
			List<Slot> scenes = new ArrayList<>();
			for (int i = 0; i < slots; i++) {
				String name = in.readUTF();
				int len = in.readUnsignedShort();
				if (name.length() > 64 || len > SceneCodec.MAX_BYTES) return Optional.empty();
				byte[] scene = new byte[len];
				in.readFully(scene);
				scenes.add(new Slot(name, scene));
			}
			int activeScene = in.readByte();
			String notice = in.readUTF();
			// activeScene must be -1 or index a decoded slot. Any bytes left after the notice also
			// reject the data.
			if (activeScene < -1 || activeScene >= slots || notice.length() > 64
					|| in.available() > 0) {
				return Optional.empty();
			}
			return Optional.of(new HubDetail(network, role, (flags & 1) != 0, (flags & 2) != 0,
					sx, sy, sz, maxBlocks, maxZones, palette, zones, offsets, values, trusted,
					scenes, activeScene, notice));
		} catch (IOException | RuntimeException malformed) {
			// This also catches EOFException from truncated data and errors from malformed
			// modified UTF-8, turning them into an empty result.
			return Optional.empty();
		}
	}

	/**
	 * Cuts by code points, not chars, so a surrogate pair is never split. A 40-code-point name
	 * keeps its first 32, and a null becomes "".
	 */
	private static String cut(String s) {
		if (s == null) return "";
		return s.codePointCount(0, s.length()) <= MAX_TEXT ? s : s.substring(0, s.offsetByCodePoints(0, MAX_TEXT));
	}
}
