/*
 * Checks the hub screen's two packets, HubDetail and HubAction. Each is encoded and decoded back,
 * and decode returns an empty Optional on any refusal. Many refusal cases encode values outside
 * the decoder's limits: encode passes these through and only decode rejects them. Other cases
 * alter the bytes of a valid encoding.
 */
package za.co.weldedor.nerodecor.chroma.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail.Slot;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail.Trust;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail.Zone;

/** The hub screen's two packets: HubDetail (server to client) and HubAction (client to server). */
class HubWireTest {

	private static final UUID FRIEND = new UUID(0x1234L, -5L);
	/**
	 * One packed offset, shared by every block that detail builds.
	 */
	private static final int OFF = RelativePos.pack(-3, 1, 20);

	/**
	 * Fixes network 77, the two flags, a 48 x 32 x 48 volume with at most 4096 blocks and 32
	 * zones, and the notice. One offset is made per value.
	 */
	private static HubDetail detail(int role, int[] palette, List<Zone> zones, int[] values, List<Trust> trust,
			List<Slot> slots, int active) {
		int[] offsets = new int[values.length];
		Arrays.fill(offsets, OFF);
		return new HubDetail(77L, role, true, false, 48, 32, 48, 4096, 32, palette, zones, offsets, values,
				trust, slots, active, "rate_limited");
	}

	private static HubDetail good() {
		// Keeps each value inside the limits the bad cases cross: palette top byte 0x0F, zone
		// field 15, one block, one trusted painter, and one short scene slot.
		return detail(HubDetail.ROLE_ADMIN, new int[] {0x0FFF0000, 0x03123456},
				List.of(new Zone("Default", 0), new Zone("Stage", 15)), new int[] {0x0101},
				List.of(new Trust(FRIEND, HubDetail.ROLE_PAINTER)), List.of(new Slot("Intro", new byte[] {1, 2, 3})), 0);
	}

	@Test
	void hubDetailRoundTrips() {
		HubDetail in = good();
		// orElseThrow fails the test if decode refuses the packet.
		HubDetail out = HubDetail.decode(in.encode()).orElseThrow();
		assertEquals(77L, out.network());
		assertEquals(HubDetail.ROLE_ADMIN, out.role());
		assertTrue(out.active());
		assertFalse(out.autoAdopt());
		assertEquals(List.of(48, 32, 48, 4096, 32), List.of(out.sizeX(), out.sizeY(), out.sizeZ(), out.maxBlocks(), out.maxZones()));
		assertArrayEquals(in.palette(), out.palette());
		assertEquals(in.zones(), out.zones());
		assertArrayEquals(new int[] {OFF}, out.offsets());
		assertArrayEquals(new int[] {0x0101}, out.values());
		assertEquals(in.trusted(), out.trusted());
		assertEquals("Intro", out.scenes().get(0).name());
		assertArrayEquals(new byte[] {1, 2, 3}, out.scenes().get(0).scene());
		assertEquals(0, out.activeScene());
		assertEquals("rate_limited", out.notice());
		// withNotice changes only the notice, which survives its own round trip.
		assertEquals("ok", HubDetail.decode(in.withNotice("ok").encode()).orElseThrow().notice());
		// The admin role can manage but not trust.
		assertTrue(out.canManage() && !out.canTrust());
	}

	@Test
	void hubDetailCutsLongTextAtCodePoints() {
		// Forty copies of a character outside the basic plane. Each is one code point stored as a
		// surrogate pair, 80 chars in all.
		String emoji = "\uD83D\uDE00".repeat(40);
		HubDetail in = detail(1, new int[0], List.of(new Zone("x".repeat(40), 0), new Zone(emoji, 1)), new int[0],
				List.of(), List.of(), -1);
		List<Zone> zones = HubDetail.decode(in.encode()).orElseThrow().zones();
		// Names are cut to 32 code points: 40 x's become 32, and the emoji name keeps 64 chars
		// with no split pair.
		assertEquals("x".repeat(32), zones.get(0).name());
		assertEquals("\uD83D\uDE00".repeat(32), zones.get(1).name(), "32 code points, no half pair");
	}

	@Test
	void hubDetailRefusesBadInput() {
		byte[] ok = good().encode();
		// Each case crosses one limit: role 5, palette top byte 0x10, 257 palette entries, zone
		// field 16, 33 zones, value 32 << 8, 4097 blocks, a trusted owner, trusted role 0, 17
		// slots, a 2049-byte scene, active slot 1 with only one slot, and active -2.
		List<HubDetail> bad = List.of(
				detail(5, new int[0], List.of(), new int[0], List.of(), List.of(), -1),
				detail(1, new int[] {0x10FF0000}, List.of(), new int[0], List.of(), List.of(), -1),
				detail(1, new int[257], List.of(), new int[0], List.of(), List.of(), -1),
				detail(1, new int[0], List.of(new Zone("A", 16)), new int[0], List.of(), List.of(), -1),
				detail(1, new int[0], java.util.Collections.nCopies(33, new Zone("A", 0)), new int[0], List.of(), List.of(), -1),
				detail(1, new int[0], List.of(), new int[] {32 << 8}, List.of(), List.of(), -1),
				detail(1, new int[0], List.of(), new int[4097], List.of(), List.of(), -1),
				detail(1, new int[0], List.of(), new int[0], List.of(new Trust(FRIEND, HubDetail.ROLE_OWNER)), List.of(), -1),
				detail(1, new int[0], List.of(), new int[0], List.of(new Trust(FRIEND, 0)), List.of(), -1),
				detail(1, new int[0], List.of(), new int[0], List.of(), java.util.Collections.nCopies(17, new Slot("s", new byte[0])), -1),
				detail(1, new int[0], List.of(), new int[0], List.of(), List.of(new Slot("s", new byte[2049])), 0),
				detail(1, new int[0], List.of(), new int[0], List.of(), List.of(new Slot("s", new byte[0])), 1),
				detail(1, new int[0], List.of(), new int[0], List.of(), List.of(), -2));
		for (int i = 0; i < bad.size(); i++) {
			assertTrue(HubDetail.decode(bad.get(i).encode()).isEmpty(), "case " + i);
		}
		// 0x40000000 is 2^30, above the range an offset may take.
		int[] badOffset = {0x40000000};
		assertTrue(HubDetail.decode(new HubDetail(1L, 1, false, false, 1, 1, 1, 1, 1, new int[0], List.of(), badOffset,
				new int[1], List.of(), List.of(), -1, "").encode()).isEmpty(), "offset out of range");
		byte[] v2 = ok.clone();
		// Version byte 2 is not accepted.
		v2[0] = 2;
		assertTrue(HubDetail.decode(v2).isEmpty());
		assertTrue(HubDetail.decode(Arrays.copyOf(ok, ok.length + 1)).isEmpty(), "trailing byte");
		assertTrue(HubDetail.decode(Arrays.copyOf(ok, ok.length - 1)).isEmpty());
		assertTrue(HubDetail.decode(new byte[HubDetail.MAX_BYTES + 1]).isEmpty());
		assertTrue(HubDetail.decode(null).isEmpty());
	}

	@Test
	void hubActionsRoundTrip() {
		// 2048 bytes is the largest blob accepted. The last byte is set to check that the end
		// comes through.
		byte[] scene = new byte[2048];
		scene[2047] = 9;
		for (HubAction in : List.of(
				HubAction.trust(5L, FRIEND, 2),
				HubAction.storeScene(5L, 3, scene),
				HubAction.named(5L, HubAction.Kind.RENAME_ZONE, 1, 0, "Stage Left"),
				HubAction.simple(-5L, HubAction.Kind.SET_CHANNEL, 2, -1))) {
			HubAction out = HubAction.decode(in.encode()).orElseThrow();
			// Scalar fields are compared as lists in one assertion; player and blob are checked
			// separately.
			assertEquals(List.of(in.network(), in.kind(), in.a(), in.b(), in.text()),
					List.of(out.network(), out.kind(), out.a(), out.b(), out.text()));
			assertEquals(in.player(), out.player());
			assertArrayEquals(in.blob(), out.blob());
		}
		String longText = "n".repeat(100);
		// encode cuts the 100 chars to 64, and decode accepts the result.
		assertEquals(64, HubAction.decode(HubAction.named(1L, HubAction.Kind.SCENE_RENAME, 0, 0, longText).encode())
				.orElseThrow().text().length());
	}

	@Test
	void hubActionRefusesBadInput() throws IOException {
		byte[] ok = HubAction.simple(1L, HubAction.Kind.REFRESH, 0, 0).encode();
		byte[] kind = ok.clone();
		// Byte 8, after the 8-byte network, is the kind. values().length is the first ordinal with
		// no kind.
		kind[8] = (byte) HubAction.Kind.values().length;
		assertTrue(HubAction.decode(kind).isEmpty(), "unknown kind");
		assertTrue(HubAction.decode(Arrays.copyOf(ok, ok.length + 1)).isEmpty(), "trailing byte");
		assertTrue(HubAction.decode(Arrays.copyOf(ok, ok.length - 1)).isEmpty());
		assertTrue(HubAction.decode(null).isEmpty());
		// encode still writes a 2049-byte blob; decode refuses it.
		assertTrue(HubAction.decode(HubAction.storeScene(1L, 0, new byte[2049]).encode()).isEmpty(), "blob over 2048");
		assertTrue(HubAction.decode(new byte[HubAction.MAX_BYTES + 1]).isEmpty());

		// Built by hand because encode would cut the text to 64. writeUTF stores all 65 chars
		// after a two-byte length.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(1L);
		out.writeByte(HubAction.Kind.RENAME_ZONE.ordinal());
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(false);
		out.writeUTF("n".repeat(65));
		out.writeShort(0);
		assertTrue(HubAction.decode(bytes.toByteArray()).isEmpty(), "text over 64 on the wire");
	}
}
