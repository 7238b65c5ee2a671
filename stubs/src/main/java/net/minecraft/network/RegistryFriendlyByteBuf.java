// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are written to. The game's one
// also carries the registry access; no caller here reads it, so this adds nothing to FriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
