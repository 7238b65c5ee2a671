package za.co.weldedor.nerodecor.chroma.editor;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Bounded undo/redo history of whole states.
 *
 * <p>{@link #push} records the state before a change and forgets the redo side; past the depth the
 * oldest entry is dropped. {@link #undo} and {@link #redo} take the current state so it can be
 * stepped back to, and return null when there is nothing to step to.
 */
public final class UndoStack<T> {

    private final int depth;
    private final Deque<T> undo = new ArrayDeque<>();
    private final Deque<T> redo = new ArrayDeque<>();

    /**
     * A depth of 0 keeps nothing, so undo always returns null.
     */
    public UndoStack(int depth) {
        this.depth = depth;
    }

    /**
     * A new change makes the redo states unreachable, so they are dropped.
     */
    public void push(T state) {
        redo.clear();
        keep(state);
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public T undo(T current) {
        if (undo.isEmpty()) return null;
        redo.push(current);
        return undo.pop();
    }

    public T redo(T current) {
        if (redo.isEmpty()) return null;
        // Redo uses keep rather than push, so it respects the depth limit without clearing the
        // remaining redo states.
        keep(current);
        return redo.pop();
    }

    private void keep(T state) {
        undo.push(state);
        // push adds at the head, so removeLast drops the oldest state.
        if (undo.size() > depth) undo.removeLast();
    }
}
