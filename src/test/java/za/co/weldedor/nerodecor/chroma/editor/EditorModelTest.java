/*
 * Checks EditorModel. begin() opens an undo step, and paint, setZone and recolourZone record their
 * edits into it. buildBatches turns the difference from the starting state into ChromaOpBatches,
 * with palette ops first. Undo and redo move between steps, and history is capped at UNDO_DEPTH.
 */
package za.co.weldedor.nerodecor.chroma.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.RelativePos;

class EditorModelTest {

    private static final ChromaColor RED = ChromaColor.of(255, 0, 0);
    private static final ChromaColor BLUE = ChromaColor.of(0, 0, 255);

    /**
     * n blocks in rows of 500 along x, all at palette index 0, which is RED.
     */
    private static EditorModel line(int n) {
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) offsets[i] = RelativePos.pack(i % 500, i / 500, 0);
        return new EditorModel(7L, offsets, new int[n], new int[] {RED.packed()});
    }

    /**
     * Flattens the batches so op order is checked across batch boundaries.
     */
    private static List<ChromaOp> ops(List<ChromaOpBatch> batches) {
        List<ChromaOp> all = new ArrayList<>();
        batches.forEach(b -> all.addAll(b.ops()));
        return all;
    }

    @Test
    void editsUndoAndRedoTurnIntoOpBatches() {
        EditorModel m = line(3);
        int a = m.offset(0);
        int b = m.offset(1);
        m.begin();
        // paint returns how many blocks it changed.
        assertEquals(2, m.paint(List.of(a, b), BLUE));
        m.begin();
        assertTrue(m.setZone(b, 4));
        // BLUE is not in the palette, so it is appended as entry 1.
        List<ChromaOp> painted = List.of(ChromaOp.setPaletteEntry(1, BLUE), ChromaOp.setIndex(a, 1),
            ChromaOp.setIndex(b, 1), ChromaOp.assignZone(b, 4));
        assertEquals(painted, ops(m.buildBatches()), "palette first, then colours, then zones");

        assertTrue(m.undo());
        assertEquals(0, m.zoneAt(b));
        assertTrue(m.undo());
        assertFalse(m.isDirty());
        // With both steps undone, no difference remains and no batches are built.
        assertTrue(m.buildBatches().isEmpty());
        assertFalse(m.undo());

        assertTrue(m.redo());
        assertTrue(m.redo());
        assertFalse(m.redo());
        assertEquals(painted, ops(m.buildBatches()));

        // A new edit after an undo drops the redo side.
        m.undo();
        m.begin();
        m.recolourZone(0, RED);
        // The new step after an undo leaves nothing to redo.
        assertFalse(m.canRedo());
    }

    @Test
    void largeEditsSplitIntoBatchesAndHistoryIsBounded() {
        EditorModel m = line(600);
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < m.blockCount(); i++) all.add(m.offset(i));
        // Five more full repaints than the history keeps.
        for (int step = 0; step < EditorModel.UNDO_DEPTH + 5; step++) {
            m.begin();
            m.paint(all, ChromaColor.of(step, 0, 0));
        }
        // 602 ops split into 512 and 90, so a batch holds at most 512 ops.
        List<ChromaOpBatch> batches = m.buildBatches();
        // Repainting alternates between two appended entries (index 0 is never recycled): 2 palette ops and 600 cells.
        assertEquals(List.of(512, 90), batches.stream().map(ChromaOpBatch::size).toList());
        assertEquals(ChromaOp.Kind.SET_PALETTE_ENTRY, batches.get(0).ops().get(0).kind());
        assertEquals(-1, batches.get(0).firstUnresolvedIndex(1), "the appended colour comes before its users");

        int undos = 0;
        while (m.undo()) undos++;
        // Only UNDO_DEPTH steps remain; the five oldest were dropped.
        assertEquals(EditorModel.UNDO_DEPTH, undos);
    }
}
