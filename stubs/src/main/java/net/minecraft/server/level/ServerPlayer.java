// Stand-in for Minecraft's ServerPlayer: a player on the server side. Its level() stays typed Level.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The player's connection; null until joined (players made here have joined). */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    private int permissionLevel;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** 0 for a plain player, 4 for a full operator. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** Whether the player may change blocks; every player here plays in a building game mode. */
    public boolean mayBuild() {
        return true;
    }
}
