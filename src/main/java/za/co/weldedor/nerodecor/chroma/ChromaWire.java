package za.co.weldedor.nerodecor.chroma;

import java.io.ByteArrayOutputStream;

/**
 * Byte-level writer and reader shared by the {@link ChromaSyncCodec} formats.
 *
 * <p>Fixed-width values are big-endian; {@code varInt} is LEB128 (seven bits per byte, low group
 * first, at most five bytes) and {@code zigZag} maps a signed value onto it so small negatives
 * stay short. Every failed read throws {@link Truncated}, which the decoders turn into
 * {@link ChromaError#TRUNCATED}.
 */
public final class ChromaWire {

    private ChromaWire() {
    }

    /** The input ended early, or a varint ran past five bytes. */
    public static final class Truncated extends RuntimeException {
        Truncated(String what) {
            // No stack trace: this is an expected outcome on hostile input, not a bug.
            super(what, null, false, false);
        }
    }

    /** Growing byte writer; every method returns this for chaining. */
    public static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /** The low 8 bits of {@code v}. */
        public Out byteValue(int v) {
            bytes.write(v & 0xFF);
            return this;
        }

        public Out int32(int v) {
            return byteValue(v >>> 24).byteValue(v >>> 16).byteValue(v >>> 8).byteValue(v);
        }

        /** Always exactly 8 bytes, so a caller may patch a later offset in place. */
        public Out int64(long v) {
            return int32((int) (v >>> 32)).int32((int) v);
        }

        /** Unsigned LEB128; a negative value takes five bytes and reads back unchanged. */
        public Out varInt(int v) {
            // The shift is unsigned, so a negative value runs out of set bits after five bytes
            // instead of looping forever.
            while ((v & ~0x7F) != 0) {
                bytes.write((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            bytes.write(v);
            return this;
        }

        /** Signed value: -1 becomes 1, 1 becomes 2, then a varint. */
        public Out zigZag(int v) {
            // v >> 31 is 0 or -1, so non-negatives double and negatives turn odd. For example, -2
            // becomes 3 and 2 becomes 4.
            return varInt((v << 1) ^ (v >> 31));
        }

        public int size() {
            return bytes.size();
        }

        public byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }

    /** Reader over a byte array; reads past the end throw {@link Truncated}. */
    public static final class In {
        private final byte[] data;
        private int pos;

        public In(byte[] data) {
            this.data = data;
        }

        /** One byte, unsigned 0 to 255. */
        public int byteValue() {
            if (pos >= data.length) throw new Truncated("end of input at " + pos);
            return data[pos++] & 0xFF;
        }

        public int int32() {
            // Java evaluates operands left to right, so the first byte read lands in the top eight
            // bits.
            return (byteValue() << 24) | (byteValue() << 16) | (byteValue() << 8) | byteValue();
        }

        public long int64() {
            // The low half is masked; otherwise its sign bit would fill the upper 32 bits.
            return ((long) int32() << 32) | (int32() & 0xFFFFFFFFL);
        }

        public int varInt() {
            int v = 0;
            // Five groups cover 35 bits. A fifth byte that still has its high bit set is
            // malformed, and bits shifted past bit 31 are dropped.
            for (int shift = 0; shift < 35; shift += 7) {
                int b = byteValue();
                v |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return v;
            }
            throw new Truncated("malformed varint");
        }

        public int zigZag() {
            int v = varInt();
            // -(v & 1) is all ones for odd values and zero for even ones, which undoes the
            // encoder: 3 reads back as -2.
            return (v >>> 1) ^ -(v & 1);
        }

        public boolean atEnd() {
            return pos == data.length;
        }
    }
}
