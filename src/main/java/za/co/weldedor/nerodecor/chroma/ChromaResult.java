package za.co.weldedor.nerodecor.chroma;

import java.util.Objects;

/**
 * Minimal value-or-error carrier for the Chroma wire layer, so callers
 * branch on failure as a normal outcome rather than catching
 * exceptions.
 */
public final class ChromaResult<T> {

    private final T value;
    private final ChromaError error;
    private final String detail;

    private ChromaResult(T value, ChromaError error, String detail) {
        this.value = value;
        this.error = error;
        this.detail = detail;
    }

    /** The success case. */
    public static <T> ChromaResult<T> ok(T value) {
        // A null success value is refused, so isOk() callers always get a non-null value.
        return new ChromaResult<>(Objects.requireNonNull(value), null, "");
    }

    /** The failure case, with a developer-facing detail line. */
    public static <T> ChromaResult<T> fail(ChromaError error, String detail) {
        // A null detail becomes empty so toString and callers never get null.
        return new ChromaResult<>(null, Objects.requireNonNull(error), detail == null ? "" : detail);
    }

    public boolean isOk() {
        return error == null;
    }

    /** The decoded value. Throws if this is a failure — callers check {@link #isOk()} first. */
    public T value() {
        if (error != null) {
            throw new IllegalStateException("no value: " + error);
        }
        return value;
    }

    /** The failure code, or {@code null} on success. */
    public ChromaError error() {
        return error;
    }

    public String detail() {
        return detail;
    }

    @Override
    public String toString() {
        return error == null ? "Ok[" + value + "]" : "Fail[" + error + " " + detail + "]";
    }
}
