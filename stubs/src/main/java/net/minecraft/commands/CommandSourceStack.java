// Stand-in for Minecraft's CommandSourceStack: who runs a command (here always a player), with the player's
// level, position and permission level; replies go to the player's messages unless output is suppressed.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final boolean silent;

    public CommandSourceStack(ServerPlayer player) {
        this(player, false);
    }

    private CommandSourceStack(ServerPlayer player, boolean silent) {
        this.player = player;
        this.silent = silent;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerLevel getLevel() {
        return (ServerLevel) player.level();
    }

    public MinecraftServer getServer() {
        return getLevel().getServer();
    }

    public Vec3 getPosition() {
        return player.position();
    }

    public boolean hasPermission(int level) {
        return player.getPermissionLevel() >= level;
    }

    /** The same source, whose replies nobody sees. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(player, true);
    }

    /** A command's feedback; the game would also tell other operators when {@code broadcastToAdmins}. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) {
            player.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        // This is sent unstyled, while the game shows failures in red.
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            player.sendSystemMessage(message);
        }
    }
}
