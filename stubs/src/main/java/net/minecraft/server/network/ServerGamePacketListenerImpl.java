// Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's connection (present or not is all
// the mod asks).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
