package za.co.weldedor.nerodecor.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The host's setup: the mod's "main" then fabric.mod.json's "client" entrypoints (once per JVM),
 * a server with one level on a stone floor, an operator player in it, and the client joined as
 * that player; the client's command packets run on the server as the player.
 */
final class ClientWorld {
    private static boolean clientBooted;
    private static int players;

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    final Minecraft mc;
    final List<String> sentCommands = new ArrayList<>();
    static final BlockPos HUB = new BlockPos(2, 1, 2);

    ClientWorld(Path dir) {
        boot();
        server = new MinecraftServer(dir.resolve("world"));
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        // A fresh name each time, so the shared chroma rate limiter starts afresh.
        player = new ServerPlayer(level, "Player" + ++players);
        player.setPermissionLevel(4);
        player.setPos(0.5, 1, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        mc = new Minecraft(dir.toFile());
        ClientPacketListener connection = new ClientPacketListener(packet -> {
            if (packet instanceof ServerboundChatCommandPacket command) {
                sentCommands.add(command.command());
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command.command());
            }
        }, () -> server.getPlayerList().getPlayers());
        connection.setCommands(server.getCommands().getDispatcher().getRoot(), player.createCommandSourceStack());
        ClientLevel clientLevel = new ClientLevel(level);
        mc.join(clientLevel, new LocalPlayer(clientLevel, player), connection);
        ClientPlayNetworking.connect(player);
    }

    /** The mod's start, then its fabric.mod.json "client" entrypoints, as the loader runs them. */
    static synchronized void boot() {
        TestMod.boot();
        if (!clientBooted) {
            clientBooted = true;
            try (Reader r = new InputStreamReader(ClientWorld.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A hub placed by the player on the floor at (2, 1, 2) and {@code cubes} chroma cubes from (4, 1, 2) east, linked. */
    HubNetwork hub(int cubes) {
        use(HUB.below(), ChromaContent.HUB_ITEM.get());
        long id = ((ChromaHubBlockEntity) level.getBlockEntity(HUB)).networkId();
        for (int i = 0; i < cubes; i++) {
            BlockPos p = new BlockPos(4 + i, 1, 2);
            level.setBlock(p, ChromaContent.CUBE.get().defaultBlockState(), Block.UPDATE_ALL);
            ChromaNetworks.link(level, player, id, p);
        }
        return ChromaNetworks.store(level).get(id);
    }

    /** n ticks of the server (with the mod's end-of-tick hooks), each followed by a client tick. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            mc.runTick();
        }
    }

    /** The player right-clicks the top of {@code pos} holding {@code item} (nothing when null). */
    InteractionResult use(BlockPos pos, ItemLike item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        return level.useItemOn(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
    }

    Screen screen() {
        return mc.gui.screen;
    }

    /** A left click at x, y (GUI units) on the open screen, then a client tick (answers arrive). */
    ClientWorld click(int x, int y) {
        mc.mouseHandler.click(x, y, 1);
        mc.runTick();
        return this;
    }

    /** Clicks a text box, empties it and types {@code text}. */
    ClientWorld typeInto(int x, int y, String text) {
        click(x, y);
        for (int i = 0; i < 40; i++) {
            mc.keyboardHandler.press("backspace");
        }
        mc.keyboardHandler.type(text);
        return this;
    }

    ClientWorld key(String key) {
        mc.keyboardHandler.press(key);
        mc.runTick();
        return this;
    }

    /** Draws a frame, saves it as a PNG and reads it back. */
    BufferedImage shot(File file) throws IOException {
        mc.gameRenderer.render();
        Screenshot.save(mc.gameRenderer.mainRenderTarget(), 1, file);
        return ImageIO.read(file);
    }
}
