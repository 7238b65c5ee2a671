// Stand-in for Fabric API's ClientCommandManager and its hooks into the client's connection: the client command
// dispatcher, filled through ClientCommandRegistrationCallback when the server's tree arrives, and a typed command
// run on it when a client command starts it (otherwise the caller sends it to the server).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ClientCommandManager {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() { };
    @Nullable
    private static CommandDispatcher<FabricClientCommandSource> active;

    private ClientCommandManager() {
    }

    /** A fresh client dispatcher, filled by the mods. */
    public static void refresh() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { });
        active = dispatcher;
    }

    /**
     * Runs {@code command} (no slash) on the client when its first word is a client command, errors going to the
     * player's chat; false when it is not one, or when the client tree does not know the rest of it (an unknown
     * command or argument), so it goes to the server.
     */
    public static boolean execute(String command) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = active;
        if (dispatcher == null || dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) {
            return false;
        }
        try {
            dispatcher.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            if (e.getMessage().startsWith("Unknown command") || e.getMessage().startsWith("Incorrect argument")) {
                return false;
            }
            Minecraft.getInstance().player.sendSystemMessage(Component.literal(e.getMessage()));
        }
        return true;
    }
}
