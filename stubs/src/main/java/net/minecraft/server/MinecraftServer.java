// Stand-in for Minecraft's MinecraftServer: the running server's world folder, levels, players, known player
// names and commands. The example host builds one on its world folder, after the mods' entrypoints ran, adds its
// levels and ticks them; building it loads the block tags and builds the command tree, letting mods add theirs,
// as the game does.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Services services = new Services(new UserNameToIdResolver());
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        TagLoader.loadBlockTags();
        // Always INTEGRATED here. A dedicated server in the game passes DEDICATED.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext() { },
                Commands.CommandSelection.INTEGRATED);
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Services services() {
        return services;
    }

    public Commands getCommands() {
        return commands;
    }

    /** A place in the world folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /** A stand-in server runs from the moment it is built. */
    public boolean isRunning() {
        return true;
    }
}
