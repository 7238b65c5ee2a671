// Stand-in for Minecraft's Packet: a message for the listener type T. Nothing is sent over a socket here.
package net.minecraft.network.protocol;

/**
 * Unlike the game's Packet, this declares neither type() nor handle(T), and T has no bound.
 */
public interface Packet<T> {
}
