// Stand-in for Minecraft's ServerLevel: the server's level; tick() advances time and runs due block ticks,
// block-entity tickers and entities. Clients showing it are told of each block update it sends (with the block
// entity's update packet). save() writes its blocks and block entities into the world folder ("level.json"), and
// load() reads them back.
package net.minecraft.server.level;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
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
    /** The clients showing this level: each gets the position of every block update and its block entity's packet. */
    private final List<BiConsumer<BlockPos, Packet<ClientGamePacketListener>>> watchers = new ArrayList<>();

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
        // Only the world border counts here; the game's check also refuses positions under spawn
        // protection.
        return worldBorder.isWithinBounds(pos);
    }

    /** A client starts showing this level. */
    public void addWatcher(BiConsumer<BlockPos, Packet<ClientGamePacketListener>> watcher) {
        watchers.add(watcher);
    }

    /** Sends the block at pos, and its block entity's update packet (if it has one), to the watching clients. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
        watchers.forEach(w -> w.accept(pos, packet));
    }

    private Path levelFile() {
        return getServer().getWorldPath(LevelResource.ROOT).resolve("level.json");
    }

    /** Writes each block ({@code pos}, {@code block} id, {@code properties}) and its block entity's {@code data}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save() throws IOException {
        JsonArray blocks = new JsonArray();
        for (BlockPos pos : blockPositions()) {
            BlockState state = getBlockState(pos);
            JsonObject block = new JsonObject();
            JsonArray at = new JsonArray();
            at.add(pos.getX());
            at.add(pos.getY());
            at.add(pos.getZ());
            block.add("pos", at);
            block.addProperty("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            JsonObject properties = new JsonObject();
            state.getValues().forEach((p, v) ->
                    properties.addProperty(p.getName(), ((Property) p).getName((Comparable) v)));
            block.add("properties", properties);
            BlockEntity be = getBlockEntity(pos);
            if (be != null) {
                block.add("data", be.saveCustomOnly(null).toJson());
            }
            blocks.add(block);
        }
        JsonObject json = new JsonObject();
        json.add("blocks", blocks);
        Files.createDirectories(levelFile().getParent());
        Files.writeString(levelFile(), new GsonBuilder().setPrettyPrinting().create().toJson(json));
    }

    /**
     * Puts back what save wrote, as a loaded chunk holds it: no neighbour or client is told. Each block entity
     * reads its data through its own load. Properties and data may be left out.
     */
    public void load() throws IOException {
        if (!Files.exists(levelFile())) {
            return;
        }
        JsonObject json = JsonParser.parseString(Files.readString(levelFile())).getAsJsonObject();
        for (JsonElement e : json.getAsJsonArray("blocks")) {
            JsonObject block = e.getAsJsonObject();
            JsonArray at = block.getAsJsonArray("pos");
            BlockPos pos = new BlockPos(at.get(0).getAsInt(), at.get(1).getAsInt(), at.get(2).getAsInt());
            Map<String, String> properties = new LinkedHashMap<>();
            if (block.has("properties")) {
                block.getAsJsonObject("properties").entrySet()
                        .forEach(p -> properties.put(p.getKey(), p.getValue().getAsString()));
            }
            Block type = BuiltInRegistries.BLOCK.getValue(Identifier.parse(block.get("block").getAsString()));
            BlockState state = new BlockItemStateProperties(properties).apply(type.defaultBlockState());
            setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE);
            BlockEntity be = getBlockEntity(pos);
            if (be != null && block.has("data")) {
                be.loadCustomOnly(CompoundTag.fromJson(block.getAsJsonObject("data")));
            }
        }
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
        // Always advances here; the game holds day time while its daylight rule is off.
        dayTime++;
        // No cap on block ticks per game tick here, unlike the game, which runs at most 65536 per
        // tick.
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
        // Entities tick after block entities here, but the game ticks entities before its block
        // entities.
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
