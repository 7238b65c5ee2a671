// Stand-in for Minecraft's ByteBufCodecs: the stream codecs for plain values, in the game's wire forms.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);

    /** A var-int length, then at most {@code maxLength} bytes. */
    static StreamCodec<ByteBuf, byte[]> byteArray(int maxLength) {
        return StreamCodec.of(FriendlyByteBuf::writeByteArray, buf -> FriendlyByteBuf.readByteArray(buf, maxLength));
    }

    /** A boolean for presence, then the value if present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }
}
