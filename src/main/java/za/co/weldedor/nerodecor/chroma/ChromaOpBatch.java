package za.co.weldedor.nerodecor.chroma;

import java.util.List;

/**
 * A batch of structural ops applied atomically, as one undo.
 */
public final class ChromaOpBatch {

    /** Ceiling on the op count. */
    public static final int MAX_OPS = 512;

    private final List<ChromaOp> ops;

    private ChromaOpBatch(List<ChromaOp> ops) {
        this.ops = ops;
    }

    /**
     * Enforce the op-count ceiling and each op's own validity.
     */
    public static ChromaResult<ChromaOpBatch> of(List<ChromaOp> ops) {
        if (ops == null) {
            return ChromaResult.fail(ChromaError.BAD_OP, "no ops");
        }
        // The size limit is checked before per-op validation, so an oversized batch fails without
        // a scan.
        if (ops.size() > MAX_OPS) {
            return ChromaResult.fail(ChromaError.TOO_MANY_OPS, ops.size() + " > " + MAX_OPS);
        }
        for (int i = 0; i < ops.size(); i++) {
            ChromaOp op = ops.get(i);
            if (op == null || !op.isValid()) {
                return ChromaResult.fail(ChromaError.BAD_OP, "op " + i);
            }
        }
        // An immutable copy keeps the validated ops from being changed afterward.
        return ChromaResult.ok(new ChromaOpBatch(List.copyOf(ops)));
    }

    public List<ChromaOp> ops() {
        return ops;
    }

    public int size() {
        return ops.size();
    }

    /**
     * The first op whose palette index cannot be in range at the
     * moment it is applied, given the palette starts at
     * {@code paletteSize} entries — or {@code -1} when every
     * reference resolves. A palette op targeting one past the current
     * end appends, growing the count its successor ops may reference.
     */
    public int firstUnresolvedIndex(int paletteSize) {
        int size = paletteSize;
        for (int i = 0; i < ops.size(); i++) {
            ChromaOp op = ops.get(i);
            if (op.kind() == ChromaOp.Kind.SET_PALETTE_ENTRY) {
                // Writing past the end would leave a gap, which the palette refuses.
                if (op.target() > size) {
                    return i;
                }
                if (op.target() == size) {
                    size++; // the append grows what successors may reference
                }
            } else if (op.kind() == ChromaOp.Kind.SET_INDEX && op.value() >= size) {
                return i;
            }
        }
        return -1;
    }
}
