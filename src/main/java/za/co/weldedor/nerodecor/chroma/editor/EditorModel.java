package za.co.weldedor.nerodecor.chroma.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.ChromaPalette;
import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.RelativePos;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;

/**
 * The client-side mirror of one network, and where pending edits are
 * turned into {@link ChromaOp}s.
 *
 * <h2>Pending changes are op lists, not block data</h2>
 *
 * Painting mutates this mirror immediately. {@link #buildOps()} and
 * {@link #buildBatches()} describe every difference from the state the
 * model was built with as a list of {@link ChromaOp}s.
 */
public final class EditorModel {

	/** Number of snapshots the undo history keeps. */
	public static final int UNDO_DEPTH = 32;

	private final long network;
	/**
	 * Index into this array is a block's slot; slotOf maps each offset back to it, so the order
	 * must never change after construction.
	 */
	private final int[] offsets;            // relative packed, stable index
	private final Map<Integer, Integer> slotOf = new HashMap<>();

	private final int[] baseValues;         // as given at construction
	private final int[] basePalette; private final int baseSize;

	/**
	 * Low 8 bits are the palette index, the bits above are the zone; with zones below 32 a value
	 * fits in 13 bits.
	 */
	private int[] values;                   // mirror: zone<<8 | paletteIndex
	private int[] palette = new int[ChromaPalette.MAX_ENTRIES];   // packed colours
	private int paletteSize;

	/**
	 * Each entry is a full copy of values and palette, so an undo never shares arrays with the
	 * live mirror.
	 */
	private final UndoStack<State> history = new UndoStack<>(UNDO_DEPTH);
	/** Per-block fallback colours, indexed like {@link #offsets};
	 *  null until {@link #setFallbackColours} is called. */
	private int[] fallback;

	private record State(int[] values, int[] palette, int paletteSize) {}

	public EditorModel(HubDetail detail) {
		this(detail.network(), detail.offsets(), detail.values(), detail.palette());
	}

	public EditorModel(long network, int[] offsets, int[] values, int[] packedPalette) {
		if (offsets.length != values.length || packedPalette.length > ChromaPalette.MAX_ENTRIES) {
			throw new IllegalArgumentException("bad layout");
		}
		this.network = network;
		this.offsets = offsets.clone();
		// A repeated offset keeps the last slot in slotOf, so the earlier slot can no longer be
		// reached by offset.
		for (int i = 0; i < offsets.length; i++) {
			slotOf.put(offsets[i], i);
		}
		this.baseValues = values.clone();
		this.values = values.clone();
		// Padded to 256 so buildOps can compare any index up to paletteSize without a bounds
		// check.
		this.basePalette = Arrays.copyOf(packedPalette, ChromaPalette.MAX_ENTRIES);
		this.baseSize = packedPalette.length;
		System.arraycopy(packedPalette, 0, palette, 0, packedPalette.length);
		this.paletteSize = packedPalette.length;
	}

	public long network() { return network; }

	/**
	 * Attach a fallback colour for every tracked block, looked up by
	 * its relative packed offset.
	 */
	public void setFallbackColours(IntUnaryOperator byRelPacked) {
		int[] out = new int[offsets.length];
		for (int i = 0; i < offsets.length; i++) out[i] = byRelPacked.applyAsInt(offsets[i]);
		this.fallback = out;
	}

	/** Fallback colour for a block, or -1 if unknown. */
	public int fallbackRgb(int relPacked) {
		Integer slot = slotOf.get(relPacked);
		return (fallback == null || slot == null) ? -1 : fallback[slot];
	}

	public int blockCount() { return offsets.length; }

	public int offset(int slot) { return offsets[slot]; }

	public boolean contains(int relPacked) { return slotOf.containsKey(relPacked); }
	public boolean contains(int lx, int ly, int lz) {
		return RelativePos.inRange(lx, ly, lz) && slotOf.containsKey(RelativePos.pack(lx, ly, lz));
	}

	public int indexAt(int relPacked) {
		Integer slot = slotOf.get(relPacked);
		return slot == null ? -1 : values[slot] & 0xFF;
	}

	public int zoneAt(int relPacked) {
		Integer slot = slotOf.get(relPacked);
		return slot == null ? -1 : (values[slot] >>> 8);
	}

	public ChromaColor colourAt(int relPacked) {
		int index = indexAt(relPacked);
		return index < 0 || index >= paletteSize ? null : ChromaColor.fromPacked(palette[index]);
	}

	public int paletteSize() { return paletteSize; }

	public ChromaColor paletteEntry(int index) {
		return index < 0 || index >= paletteSize ? null : ChromaColor.fromPacked(palette[index]);
	}

	/** Blocks currently assigned to {@code zone}, relative-packed. */
	public List<Integer> zoneBlocks(int zone) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < offsets.length; i++) {
			if (values[i] >>> 8 == zone) out.add(offsets[i]);
		}
		return out;
	}

	/** Reference count of every palette index. */
	public int[] paletteUse() {
		int[] use = new int[ChromaPalette.MAX_ENTRIES];
		for (int value : values) {
			use[value & 0xFF]++;
		}
		return use;
	}

	/** The most used colour within a zone. */
	public ChromaColor dominantColour(int zone) {
		int[] count = new int[ChromaPalette.MAX_ENTRIES];
		int best = -1;
		for (int value : values) {
			if (value >>> 8 != zone) continue;
			int idx = value & 0xFF;
			count[idx]++;
			// Ties keep the index that reached the count first, so the result depends on block
			// order.
			if (best < 0 || count[idx] > count[best]) best = idx;
		}
		return best < 0 ? null : paletteEntry(best);
	}

	// --- undo --------------------------------------------------------

	private State snapshot() { return new State(values.clone(), Arrays.copyOf(palette, paletteSize), paletteSize); }

	private void restore(State state) {
		this.values = state.values().clone();
		this.palette = Arrays.copyOf(state.palette(), ChromaPalette.MAX_ENTRIES);
		this.paletteSize = state.paletteSize();
	}

	public void begin() { history.push(snapshot()); }

	public boolean canUndo() { return history.canUndo(); }
	public boolean canRedo() { return history.canRedo(); }

	public boolean undo() {
		// The current state goes in so it can be redone; a null return means no history and leaves
		// the mirror as it was.
		State previous = history.undo(snapshot());
		if (previous == null) return false;
		restore(previous);
		return true;
	}

	public boolean redo() {
		State next = history.redo(snapshot());
		if (next == null) return false;
		restore(next);
		return true;
	}

	/** Discard everything pending, back to the state the model was built with. */
	public void revert() {
		// Pushing first makes a revert itself undoable.
		begin();
		this.values = baseValues.clone();
		this.palette = Arrays.copyOf(basePalette, ChromaPalette.MAX_ENTRIES);
		this.paletteSize = baseSize;
	}

	// --- palette -----------------------------------------------------

	/** Allocate a palette index for {@code colour}, never exceeding 256. */
	public int allocate(ChromaColor colour) {
		int packed = colour.packed();
		for (int i = 0; i < paletteSize; i++) {
			// An existing entry with the same colour is reused, so the same colour never takes two
			// indices from this path.
			if (palette[i] == packed) return i;
		}
		int[] use = paletteUse();
		// Index 0 is never recycled even when unused; only entries 1 and up can be overwritten in
		// place.
		for (int i = 1; i < paletteSize; i++) {
			if (use[i] == 0) {
				palette[i] = packed;
				return i;
			}
		}
		if (paletteSize < ChromaPalette.MAX_ENTRIES) {
			palette[paletteSize] = packed;
			// Returns the old size, then grows, e.g. size 7 gives index 7 and size becomes 8.
			return paletteSize++;
		}
		return -1;
	}

	public boolean setPaletteEntry(int index, ChromaColor colour) {
		// index == paletteSize appends one entry; anything past that would leave a gap, so it is
		// refused.
		if (index < 0 || index > paletteSize || index >= ChromaPalette.MAX_ENTRIES) return false;
		palette[index] = colour.packed();
		if (index == paletteSize) paletteSize++;
		return true;
	}

	public boolean setIndex(int relPacked, int index) {
		Integer slot = slotOf.get(relPacked);
		if (slot == null || index < 0 || index >= paletteSize) return false;
		values[slot] = (values[slot] & ~0xFF) | index;
		return true;
	}

	public boolean setZone(int relPacked, int zone) {
		Integer slot = slotOf.get(relPacked);
		// Zones above 31 are refused, matching the zone bound HubDetail.decode enforces.
		if (slot == null || zone < 0 || zone >= ZoneAssignment.MAX_ZONES) return false;
		values[slot] = (values[slot] & 0xFF) | (zone << 8);
		return true;
	}

	// --- local verbs: each a brush over the mirror -------------------
	//
	// Each verb returns a block count, or -1 when the palette is full.
	// Call begin() first to make the change undoable.

	/** Repaint blocks to one colour; returns how many changed. */
	public int paint(Collection<Integer> relPacked, ChromaColor colour) {
		int index = allocate(colour);
		if (index < 0) return -1; // palette full
		int changed = 0;
		for (int rel : relPacked) {
			// Blocks already on the index are skipped so the count reports only real changes.
			if (indexAt(rel) == index) continue;
			if (setIndex(rel, index)) changed++;
		}
		return changed;
	}

	/**
	 * Repaint each selected block to its own colour, allocating
	 * palette entries as needed. Colours are de-duplicated through the
	 * palette. Returns {@code -1} if the palette fills first.
	 */
	public int paintEach(Map<Integer, ChromaColor> relToColour) {
		int changed = 0;
		Map<Integer, Integer> cache = new HashMap<>();
		for (Map.Entry<Integer, ChromaColor> e : relToColour.entrySet()) {
			int packed = e.getValue().packed();
			// Cached by packed colour so each distinct colour is allocated once per call.
			Integer index = cache.get(packed);
			if (index == null) {
				index = allocate(e.getValue());
				// Blocks painted before the palette filled stay painted; call begin() first to
				// roll them back.
				if (index < 0) return -1;
				cache.put(packed, index);
			}
			if (indexAt(e.getKey()) == index) continue;
			if (setIndex(e.getKey(), index)) changed++;
		}
		return changed;
	}

	/**
	 * Recolour a zone. If every block of the zone shares one non-zero
	 * index that no other block uses, only that palette entry changes;
	 * otherwise the zone's blocks are repainted.
	 */
	public int recolourZone(int zone, ChromaColor colour) {
		List<Integer> blocks = zoneBlocks(zone);
		if (blocks.isEmpty()) return 0;
		int shared = indexAt(blocks.get(0));
		// Index 0 is excluded, so a zone on index 0 is always repainted rather than its entry
		// changed.
		boolean single = shared > 0;
		for (int rel : blocks) {
			if (indexAt(rel) != shared) { single = false; break; }
		}
		// The entry is only rewritten when no block outside the zone uses it, or they would change
		// colour too.
		if (single && paletteUse()[shared] == blocks.size()) {
			palette[shared] = colour.packed();
			return blocks.size();
		}
		// Returns the zone size, not the number of blocks that actually changed.
		return paint(blocks, colour) < 0 ? -1 : blocks.size();
	}

	// --- mirror → ops ------------------------------------------------

	/**
	 * One {@link ChromaOp} per thing that differs from the base state.
	 * Palette entries go first, then cells, then zone moves, so the
	 * assignment lands on a colour that exists.
	 */
	public List<ChromaOp> buildOps() {
		List<ChromaOp> ops = new ArrayList<>();
		for (int i = 0; i < paletteSize; i++) {
			// Entries past the base size are always emitted, even if their colour matches the
			// padded base.
			if (i >= baseSize || palette[i] != basePalette[i]) {
				ops.add(new ChromaOp(ChromaOp.Kind.SET_PALETTE_ENTRY, i, palette[i]));
			}
		}
		for (int i = 0; i < offsets.length; i++) {
			if ((values[i] & 0xFF) != (baseValues[i] & 0xFF)) {
				ops.add(ChromaOp.setIndex(offsets[i], values[i] & 0xFF));
			}
		}
		for (int i = 0; i < offsets.length; i++) {
			if (values[i] >>> 8 != baseValues[i] >>> 8) {
				ops.add(ChromaOp.assignZone(offsets[i], values[i] >>> 8));
			}
		}
		return ops;
	}

	/**
	 * Builds the full op list each call, so cost grows with block count.
	 */
	public int pendingOps() { return buildOps().size(); }

	public boolean isDirty() { return pendingOps() > 0; }

	/** {@link #buildOps()} split into batches of at most 512 ops. */
	public List<ChromaOpBatch> buildBatches() {
		List<ChromaOp> ops = buildOps();
		List<ChromaOpBatch> out = new ArrayList<>();
		// Steps of 512: 1100 ops give batches of 512, 512 and 76; no ops gives no batches.
		for (int from = 0; from < ops.size(); from += ChromaOpBatch.MAX_OPS) {
			ChromaResult<ChromaOpBatch> batch =
					ChromaOpBatch.of(ops.subList(from, Math.min(ops.size(), from + ChromaOpBatch.MAX_OPS)));
			if (!batch.isOk()) {
				// Constructed by code this class owns: unreachable.
				throw new IllegalStateException("editor built an invalid op: " + batch.error());
			}
			out.add(batch.value());
		}
		return out;
	}
}
