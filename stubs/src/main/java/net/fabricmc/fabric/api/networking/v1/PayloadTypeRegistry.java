// Stand-in for Fabric API's PayloadTypeRegistry: the stream codec of every payload type, one registry per
// direction. transmit() is the stand-in's wire: it writes a payload to bytes and reads it back.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C =
            new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S =
            new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);

    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private final Function<ByteBuf, B> buffers;

    private PayloadTypeRegistry(Function<ByteBuf, B> buffers) {
        this.buffers = buffers;
    }

    /**
     * Only play-phase registries here; Fabric also has configurationS2C and configurationC2S.
     */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return PLAY_C2S;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type registered twice: " + type.id());
        }
    }

    /** The payload as the other side reads it: encoded with its type's codec and decoded again. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload transmit(CustomPacketPayload payload) {
        StreamCodec<B, CustomPacketPayload> codec = (StreamCodec<B, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        }
        B buf = buffers.apply(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
