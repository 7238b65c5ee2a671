package za.co.weldedor.nerodecor.chroma;

/** Error codes for Chroma decoding and validation. */
public enum ChromaError {
    /** The bytes do not start with the expected magic. */
    BAD_MAGIC,
    /** The format version is not supported. */
    UNSUPPORTED_VERSION,
    /** The container ended before its declared length. */
    TRUNCATED,
    /** A declared length exceeds a hard bound or the bytes present. */
    OVERSIZED,
    /** The checksum over the container did not match. */
    BAD_CRC,
    /** A field value is outside its defined range. */
    OUT_OF_RANGE,
    /** Bytes remain after the final section. */
    TRAILING_DATA,
    /** A name failed validation. */
    BAD_NAME,
    /** A share code string is malformed. */
    BAD_SHARE_CODE,
    /** A batch carried more than 512 ops. */
    TOO_MANY_OPS,
    /** An op failed semantic validation. */
    BAD_OP
}
