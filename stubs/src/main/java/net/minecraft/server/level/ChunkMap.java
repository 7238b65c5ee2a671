// Stand-in for Minecraft's ChunkMap: the players of a level that see a chunk (those within the view distance,
// in chunks, of it).
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /**
     * One fixed distance for every player; the game follows the server's view distance setting.
     */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players watching the chunk; with {@code boundaryOnly}, only those at the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        return level.players().stream().filter(p -> p instanceof ServerPlayer).map(p -> (ServerPlayer) p).filter(p -> {
            ChunkPos at = new ChunkPos(p.blockPosition());
            int d = Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z()));
            return boundaryOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE;
        }).toList();
    }
}
