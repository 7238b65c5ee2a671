// Stand-in for Minecraft's ServerboundChatCommandPacket: a command the client typed, without the slash.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandPacket(String command) implements Packet<ServerGamePacketListener> {
}
