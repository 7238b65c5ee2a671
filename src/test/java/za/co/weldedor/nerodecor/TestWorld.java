package za.co.weldedor.nerodecor;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.config.NeroDecorConfig;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The host's world: the mod started, a server with one level over a world folder, and players joined to it
 * under fresh names (gates, rate limits and cooldowns are kept per player).
 */
public class TestWorld {
    /**
     * The counter is shared by every world in the JVM, so names never repeat: join("p", 0) twice
     * gives p1, then p2.
     */
    private static int joined;

    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld(Path folder) {
        // The mod is started before any level exists, so its blocks and hooks are registered
        // first.
        TestMod.boot();
        server = new MinecraftServer(folder);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
    }

    /** Stone at y 0 for x in [-dx, dx] and z in [-dz, dz]. */
    public void floor(int dx, int dz) {
        for (int x = -dx; x <= dx; x++) {
            for (int z = -dz; z <= dz; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** A player named {@code name} and a number, with that permission level, standing at 0.5 1 0.5. */
    public ServerPlayer join(String name, int permission) {
        // The counter is pre-incremented, so the first player in the JVM gets the name plus 1.
        ServerPlayer p = new ServerPlayer(level, name + ++joined);
        p.setPermissionLevel(permission);
        p.setPos(0.5, 1, 0.5);
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** p right-clicks where {@code hit} says holding {@code stack}, sneaking or not (as before afterwards). */
    public static InteractionResult use(ServerPlayer p, ItemStack stack, BlockHitResult hit, boolean sneak) {
        // The sneaking state is saved so the player is left as found even when useItemOn throws,
        // though the held stack stays replaced.
        boolean sneaking = p.isShiftKeyDown();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.setShiftKeyDown(sneak);
        try {
            return p.level().useItemOn(p, InteractionHand.MAIN_HAND, hit);
        } finally {
            p.setShiftKeyDown(sneaking);
        }
    }

    /** The same on the top face of the block at {@code pos}. */
    public static InteractionResult use(ServerPlayer p, ItemStack stack, BlockPos pos, boolean sneak) {
        return use(p, stack, onFace(pos, Direction.UP), sneak);
    }

    /** A click on the centre of {@code face} of the block at {@code pos}. */
    public static BlockHitResult onFace(BlockPos pos, Direction face) {
        // The click lands on the face's centre: UP on (2, 0, 3) gives (2.5, 1.0, 3.5).
        return new BlockHitResult(new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5), face, pos, false);
    }

    /** Places a hub on the floor at (x, 1, z) through its item, as p; returns its network id (0 if none). */
    public long hub(ServerPlayer p, int x, int z) {
        // The click is on the floor block's top face, so the hub is placed in the block above it.
        use(p, new ItemStack(ChromaContent.HUB_ITEM.get()), new BlockPos(x, 0, z), false);
        // The result is 0 when placement failed or something other than a hub stands there.
        return level.getBlockEntity(new BlockPos(x, 1, z)) instanceof ChromaHubBlockEntity hub ? hub.networkId() : 0L;
    }

    /** Chroma cubes on the layer of {@code a}, from {@code a} to {@code b}. */
    public void cubes(BlockPos a, BlockPos b) {
        // Both bounds are inclusive, and a must be the lower corner in x and z; b's y is not used.
        for (int x = a.getX(); x <= b.getX(); x++) {
            for (int z = a.getZ(); z <= b.getZ(); z++) {
                level.setBlock(new BlockPos(x, a.getY(), z), ChromaContent.CUBE.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    public HubNetwork network(long id) {
        return ChromaNetworks.store(level).get(id);
    }

    /** n server ticks, each ending with the mod's end-of-tick hooks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The level ticks first, then the end-of-tick hooks run, as in a server tick.
            level.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** p types {@code command} in chat; what p was told since the last look. */
    public List<String> run(ServerPlayer p, String command) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        return said(p);
    }

    /** The messages p got since the last call, as text. */
    public static List<String> said(ServerPlayer p) {
        // Reading clears the list, so each call returns only what was said since the last one.
        List<String> out = p.messages.stream().map(Player.Message::text).map(t -> t.getString()).toList();
        p.messages.clear();
        return out;
    }

    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("nerodecor", id));
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("nerodecor", id));
    }

    /** Sets (or with null, unsets) a config key, as the config file would. */
    public static void config(String key, String value) {
        try {
            ChromaConfig.ENABLED.get(); // reads the file once
            // The loaded Properties are edited in place, and nothing is written to the file.
            Field f = NeroDecorConfig.class.getDeclaredField("values");
            f.setAccessible(true);
            Properties values = (Properties) f.get(null);
            // A null value removes the key, so the config reads as if the key had never been set.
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
