// Stand-in for Forge's Channel: a built channel with its payload types, codecs and handlers. Sending one writes
// it with its codec and reads it back (the wire), then hands it to its handler, as the receiving side would;
// the stand-in has no Forge connection, so the server cannot name the sender of what the client sends.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class Channel<MSG extends CustomPacketPayload> {
    private final Identifier name;
    private final List<Payload<?>> payloads;

    public Channel(Identifier name, List<Payload<?>> payloads) {
        this.name = name;
        this.payloads = List.copyOf(payloads);
    }

    /**
     * The target is ignored here: every payload reaches its own handler, wherever Forge would send
     * it.
     */
    public void send(MSG payload, PacketDistributor.PacketTarget target) {
        Payload<?> registered = payloads.stream()
                .filter(p -> p.type().id().equals(payload.type().id()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Payload type not on channel " + name + ": "
                        + payload.type().id()));
        registered.deliver(payload);
    }

    /** A payload type with its codec (play channels carry RegistryFriendlyByteBuf) and its handler. */
    public record Payload<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<?, T> codec,
            BiConsumer<T, CustomPayloadEvent.Context> handler) {

        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload) {
            StreamCodec<RegistryFriendlyByteBuf, T> wire = (StreamCodec<RegistryFriendlyByteBuf, T>) codec;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            wire.encode(buf, (T) payload);
            handler.accept(wire.decode(buf), new CustomPayloadEvent.Context(null));
        }
    }
}
