// Stand-in for Minecraft's MinecraftServer: the running server's world folder, levels and players. The example
// host builds one on its world folder, adds its levels and ticks them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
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

    /** A place in the world folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /** A stand-in server runs from the moment it is built. */
    public boolean isRunning() {
        return true;
    }
}
