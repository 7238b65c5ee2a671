// Stand-in for Minecraft's ServerChunkCache: only its chunk map, which knows who watches a chunk.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }
}
