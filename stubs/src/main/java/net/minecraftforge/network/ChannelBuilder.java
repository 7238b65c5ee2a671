// Stand-in for Forge's ChannelBuilder: names a channel; payloadChannel().play().bidirectional() opens the flow
// its play payloads are added to.
package net.minecraftforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.payload.PayloadFlow;

public final class ChannelBuilder {
    private final Identifier name;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder payloadChannel() {
        return this;
    }

    public ChannelBuilder play() {
        return this;
    }

    public PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> bidirectional() {
        return new PayloadFlow<>(name);
    }
}
