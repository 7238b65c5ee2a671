// Stand-in for Minecraft's ServerGamePacketListener: the server side of the game protocol (a type only).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
