package za.co.weldedor.nerodecor.chroma.server;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.chroma.net.ChromaSync;
import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.platform.FabricChromaNet;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The mod started as the host starts it, a server with one level over a world folder, a stone floor at y 0 and
 * players standing on it; the client in this JVM plays the first player.
 */
final class ChromaWorld {
    private static int players;

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer op;
    /** The sync clock (ns); each {@link #sync()} moves it past the flush and light intervals. */
    private long clock = System.nanoTime();

    static {
        TestMod.boot();
        // What the client entry does: the clientbound receivers, and the client the colour layer lives in.
        FabricChromaNet.registerClient();
        if (Minecraft.getInstance() == null) {
            new Minecraft(new java.io.File(System.getProperty("java.io.tmpdir")));
        }
    }

    ChromaWorld(Path world) {
        server = new MinecraftServer(world);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        for (int x = -40; x <= 40; x++) {
            for (int z = -12; z <= 12; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        op = player("op");
        ClientPlayNetworking.connect(op);
    }

    /** A new player (a fresh name, so the shared rate limiter and export cooldown start afresh). */
    ServerPlayer player(String name) {
        ServerPlayer p = new ServerPlayer(level, name + "_" + ++players);
        p.setPermissionLevel(4);
        p.setPos(0.5, 1, 2.5);
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** Places a hub on the floor at (x, 1, z) through its item, as p; returns its network id (0 if none). */
    long hub(ServerPlayer p, int x, int z) {
        hold(p, ChromaContent.HUB_ITEM.get());
        use(p, new BlockPos(x, 0, z), false);
        return level.getBlockEntity(new BlockPos(x, 1, z)) instanceof ChromaHubBlockEntity hub ? hub.networkId() : 0L;
    }

    /** Chroma cubes at (x, 1, z) for x in [x0, x1]. */
    void cubes(int x0, int x1, int z) {
        for (int x = x0; x <= x1; x++) {
            level.setBlock(new BlockPos(x, 1, z), ChromaContent.CUBE.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** A linker in p's hand, bound to the hub at (x, 1, z) by a sneak-click on it. */
    void bind(ServerPlayer p, int x, int z) {
        hold(p, ChromaContent.LINKER.get());
        use(p, new BlockPos(x, 1, z), true);
    }

    static void hold(ServerPlayer p, ItemLike item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** A right-click on the top face of pos with p's main hand. */
    InteractionResult use(ServerPlayer p, BlockPos pos, boolean sneak) {
        p.setShiftKeyDown(sneak);
        try {
            return level.useItemOn(p, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        } finally {
            p.setShiftKeyDown(false);
        }
    }

    /** A right-click in the air. */
    InteractionResult useInAir(ServerPlayer p) {
        return p.getMainHandItem().getItem().use(level, p, InteractionHand.MAIN_HAND);
    }

    /** The client (playing op) sends a payload to the server. */
    static void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    HubNetwork network(long id) {
        return ChromaNetworks.store(level).get(id);
    }

    /** n server ticks, each ending with the mod's end-of-tick hooks. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** One server tick whose Chroma sync runs a watcher scan a second later than the last one. */
    void sync() {
        level.tick();
        ChromaSync.tickLevel(level, clock += 1_000_000_000L, true);
    }

    /** The messages p got since the last call, as text. */
    static List<String> said(ServerPlayer p) {
        List<String> out = p.messages.stream().map(Player.Message::text).map(t -> t.getString()).toList();
        p.messages.clear();
        return out;
    }

    List<String> run(ServerPlayer p, String command) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        return said(p);
    }

    /** Sets (or with null, unsets) a config key, as the config file would. */
    static void config(String key, String value) {
        try {
            ChromaConfig.ENABLED.get(); // reads the file once
            Field f = NeroDecorConfig.class.getDeclaredField("values");
            f.setAccessible(true);
            Properties values = (Properties) f.get(null);
            if (value == null) {
                values.remove(key);
            } else {
                values.setProperty(key, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
