package za.co.weldedor.nerodecor.chroma;

/**
 * A scene chip's payload and paste string.
 *
 * <p>Both are {@link SceneCodec}'s: the chip stores the same bytes a hub slot holds, and its paste
 * string is the same share code, so the hub screen can move a slot's bytes onto a chip or into the
 * share box and back without converting.
 */
public final class SceneChipCodec {

    private SceneChipCodec() {
    }

    /**
     * Chips must stay byte-identical to hub slots and share codes, so any format change belongs in
     * SceneCodec, not here.
     */
    public static ChromaResult<byte[]> encode(Scene scene) {
        return SceneCodec.encode(scene);
    }

    public static ChromaResult<Scene> decode(byte[] data) {
        return SceneCodec.decode(data);
    }

    /** Refuses bytes that do not decode to a scene, such as an empty slot. */
    public static ChromaResult<String> toShareCode(byte[] data) {
        return SceneCodec.toShareCode(data);
    }

    public static ChromaResult<byte[]> fromShareCode(String code) {
        return SceneCodec.fromShareCode(code);
    }
}
