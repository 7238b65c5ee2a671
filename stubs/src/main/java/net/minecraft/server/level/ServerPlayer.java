// Stand-in for Minecraft's ServerPlayer: a player on the server side. Its level() stays typed Level.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** The player's connection; null until joined (players made here have joined). */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    /**
     * Kept and set directly here; the game reads a player's level from the server's operator list.
     */
    private int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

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

    /** The source commands this player types run as. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** False when the player is already in that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        return true;
    }

    /** Whether the player may change blocks: not in adventure or spectator mode. */
    public boolean mayBuild() {
        return gameMode == GameType.SURVIVAL || gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return gameMode == GameType.CREATIVE;
    }
}
