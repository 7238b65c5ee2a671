// Stand-in for Forge's PayloadFlow: the payload types of a channel, each with its stream codec and handler, in
// the order they are added; build() makes the channel.
package net.minecraftforge.network.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public final class PayloadFlow<B, MSG extends CustomPacketPayload> {
    private final Identifier name;
    private final List<Channel.Payload<?>> payloads = new ArrayList<>();

    public PayloadFlow(Identifier name) {
        this.name = name;
    }

    public <T extends MSG> PayloadFlow<B, MSG> addMain(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec,
            BiConsumer<T, CustomPayloadEvent.Context> handler) {
        payloads.add(new Channel.Payload<>(type, codec, handler));
        return this;
    }

    public Channel<MSG> build() {
        return new Channel<>(name, payloads);
    }
}
