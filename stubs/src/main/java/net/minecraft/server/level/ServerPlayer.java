// Stand-in for Minecraft's ServerPlayer: a player on the server side. Its level() stays typed Level.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The player's connection; null until joined (players made here have joined). */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }

    /** Whether the player may change blocks; every player here plays in a building game mode. */
    public boolean mayBuild() {
        return true;
    }
}
