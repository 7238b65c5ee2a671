// Stand-in for Minecraft's Services: the server's outside services; here only the cache of known player names.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {
}
