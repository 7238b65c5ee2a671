// Stand-in for Minecraft's ClientPacketListener: the client's connection. Packets sent (and typed commands no client
// command takes) go to the handler the host gives (the server side in the same JVM); the online players are read
// from the server; the command tree is the server's, holding only the nodes the player may use, as the game sends it
// (names only: the client looks nodes up, it does not run them).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Consumer<Packet<?>> handler;
    private final Supplier<? extends Collection<? extends Player>> players;
    private Supplier<CommandDispatcher<Object>> commands = CommandDispatcher::new;

    public ClientPacketListener(Consumer<Packet<?>> handler, Supplier<? extends Collection<? extends Player>> players) {
        this.handler = handler;
        this.players = players;
    }

    public void send(Packet<?> packet) {
        handler.accept(packet);
    }

    /** A command the player typed (no slash): Fabric API's client commands take it first, the rest goes to the server. */
    public void sendCommand(String command) {
        if (!ClientCommandManager.execute(command)) {
            send(new ServerboundChatCommandPacket(command));
        }
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return players.get().stream()
                .map(p -> new PlayerInfo(new PlayerInfo.Profile(p.getUUID(), p.getScoreboardName()))).toList();
    }

    /** The server's tree under {@code root} as {@code source} may use it, read afresh at each getCommands(). */
    public <S> void setCommands(CommandNode<S> root, S source) {
        // Fabric API builds its client dispatcher afresh when the tree arrives.
        ClientCommandManager.refresh();
        commands = () -> {
            CommandDispatcher<Object> copy = new CommandDispatcher<>();
            copy(root, copy.getRoot(), source);
            return copy;
        };
    }

    private static <S> void copy(CommandNode<S> from, CommandNode<Object> to, S source) {
        for (CommandNode<S> child : from.getChildren()) {
            if (child.canUse(source)) {
                // Argument nodes also become literals here, so only names carry over; the game's
                // client tree keeps argument nodes with their types.
                CommandNode<Object> node = new LiteralCommandNode<>(child.getName(), null, s -> true);
                to.addChild(node);
                copy(child, node, source);
            }
        }
    }

    public CommandDispatcher<Object> getCommands() {
        return commands.get();
    }
}
