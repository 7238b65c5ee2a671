// Stand-in for Minecraft's ServerLevel: the server's level; tick() advances time and runs due block ticks,
// block-entity tickers and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    @Nullable
    private final MinecraftServer server;
    private final WorldBorder worldBorder = new WorldBorder();
    private DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(@Nullable MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return server;
    }

    /** The level's saved data, in "<world folder>/data". */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            dataStorage = new DimensionDataStorage(getServer().getWorldPath(LevelResource.ROOT).resolve("data"));
        }
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Whether the entity may change the block at pos (inside the world border). */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    /** The time of day this level's clock shows. */
    public long getDefaultClockTime() {
        return dayTime;
    }

    /**
     * One game tick: game and day time go up by one; block ticks that are
     * due run if their block is still there; then each block entity's ticker; then each entity's tick, removed
     * entities being dropped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        dayTime++;
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().due() <= gameTime) {
            ScheduledTick t = scheduledTicks.poll();
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) {
                state.tick(this, t.pos(), getRandom());
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities())) {
            BlockState state = be.getBlockState();
            if (!be.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
