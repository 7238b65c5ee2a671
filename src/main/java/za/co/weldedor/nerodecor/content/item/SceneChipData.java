/*
 * Holds a scene blob as bytes with value semantics: the constructor and accessor copy the array,
 * and equals, hashCode and toString work on its contents, so two chips with the same bytes compare
 * equal.
 */
package za.co.weldedor.nerodecor.content.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import za.co.weldedor.nerodecor.chroma.SceneCodec;

/**
 * The chip's payload: one scene blob kept as raw bytes, not a
 * {@code Scene}. Both codecs cap it at 2048 bytes.
 */
public record SceneChipData(byte[] data) {
    public static final Codec<SceneChipData> CODEC = Codec.BYTE_BUFFER.comapFlatMap(
            buffer -> {
                // Copies every remaining byte from the buffer's current position; an oversized
                // blob is rejected with an error, not truncated.
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return bytes.length > SceneCodec.MAX_BYTES
                        ? DataResult.error(() -> "scene chip too large")
                        : DataResult.success(new SceneChipData(bytes));
            },
            chip -> ByteBuffer.wrap(chip.data()));

    public static final StreamCodec<ByteBuf, SceneChipData> STREAM_CODEC =
            ByteBufCodecs.byteArray(SceneCodec.MAX_BYTES)
                    .map(SceneChipData::new, SceneChipData::data);

    public SceneChipData {
        // A null array becomes empty and any other is copied, so callers cannot change the stored
        // bytes.
        data = data == null ? new byte[0] : data.clone();
    }

    @Override
    public byte[] data() {
        // Returning a clone keeps callers from mutating the record's bytes.
        return data.clone();
    }

    @Override
    public boolean equals(Object other) {
        // Records compare arrays by reference by default; Arrays.equals compares contents.
        return other instanceof SceneChipData chip && Arrays.equals(chip.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "SceneChipData[" + data.length + " bytes]";
    }
}
