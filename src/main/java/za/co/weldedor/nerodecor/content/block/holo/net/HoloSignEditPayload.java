package za.co.weldedor.nerodecor.content.block.holo.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * New text for the holo sign at {@code pos}, sent by the client. Permission is checked on the server.
 */
public record HoloSignEditPayload(BlockPos pos, String first, String second) implements CustomPacketPayload {

    // Maximum length of each line on the wire.
    private static final int WIRE_MAX = 96;

    public static final Type<HoloSignEditPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("nerodecor", "holo_sign_edit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HoloSignEditPayload> STREAM_CODEC = StreamCodec.of(
            HoloSignEditPayload::write,
            HoloSignEditPayload::read
    );

    private static void write(RegistryFriendlyByteBuf buf, HoloSignEditPayload payload) {
        buf.writeBlockPos(payload.pos);
        // Longer text fails to encode at the sender rather than reaching the server.
        buf.writeUtf(payload.first, WIRE_MAX);
        buf.writeUtf(payload.second, WIRE_MAX);
    }

    private static HoloSignEditPayload read(RegistryFriendlyByteBuf buf) {
        // Read in the same order and with the same limit as write; a longer string on the wire
        // fails decoding.
        return new HoloSignEditPayload(buf.readBlockPos(), buf.readUtf(WIRE_MAX), buf.readUtf(WIRE_MAX));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
