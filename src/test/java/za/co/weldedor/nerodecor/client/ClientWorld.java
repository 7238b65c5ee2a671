package za.co.weldedor.nerodecor.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * The host's setup: the host's world on a stone floor with fabric.mod.json's "client" entrypoints run too,
 * an operator player in it, and the client joined as that player; the client's command packets run on
 * the server as the player.
 */
final class ClientWorld extends TestWorld {
    final ServerPlayer player;
    final Minecraft mc;
    final List<String> sentCommands = new ArrayList<>();
    static final BlockPos HUB = new BlockPos(2, 1, 2);

    ClientWorld(Path dir) {
        // The world sits in a subfolder; dir itself is the client's game folder, where
        // screenshots/nerodecor is written.
        super(dir.resolve("world"));
        TestMod.bootClient();
        player = join("Player", 4);
        floor(8, 8);
        mc = new Minecraft(dir.toFile());
        // Only chat-command packets are handled: each is recorded, then run on the server as the
        // player; every other packet is dropped.
        ClientPacketListener connection = new ClientPacketListener(packet -> {
            if (packet instanceof ServerboundChatCommandPacket command) {
                sentCommands.add(command.command());
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command.command());
            }
        }, () -> server.getPlayerList().getPlayers());
        // The client's command tree is the server's, as the player sees it, so client-side parsing
        // follows the server's rules.
        connection.setCommands(server.getCommands().getDispatcher().getRoot(), player.createCommandSourceStack());
        ClientLevel clientLevel = new ClientLevel(level);
        mc.join(clientLevel, new LocalPlayer(clientLevel, player), connection);
        ClientPlayNetworking.connect(player);
    }

    /** A hub placed by the player on the floor at (2, 1, 2) and {@code cubes} chroma cubes from (4, 1, 2) east, linked. */
    HubNetwork hub(int cubes) {
        long id = hub(player, HUB.getX(), HUB.getZ());
        // Places cubes from x 4 to x 3 + cubes, e.g. hub(3) fills x 4, 5 and 6; the loop below
        // links the same range.
        cubes(new BlockPos(4, 1, 2), new BlockPos(3 + cubes, 1, 2));
        for (int x = 4; x < 4 + cubes; x++) {
            // Links through the server call directly, not by linker clicks, so no rate limit or
            // chat message is involved.
            ChromaNetworks.link(level, player, id, new BlockPos(x, 1, 2));
        }
        return network(id);
    }

    /** n ticks of the server (with the mod's end-of-tick hooks), each followed by a client tick. */
    @Override
    public void tick(int n) {
        // One server tick, then one client tick, so the client handles each tick's packets before
        // the next.
        for (int i = 0; i < n; i++) {
            super.tick(1);
            mc.runTick();
        }
    }

    /** The player right-clicks the top of {@code pos} holding {@code item} (nothing when null). */
    InteractionResult use(BlockPos pos, ItemLike item) {
        // A null item means an empty hand.
        return use(player, item == null ? ItemStack.EMPTY : new ItemStack(item), pos, false);
    }

    Screen screen() {
        return mc.gui.screen;
    }

    /** A left click at x, y (GUI units) on the open screen, then a client tick (answers arrive). */
    ClientWorld click(int x, int y) {
        mc.mouseHandler.click(x, y, InputConstants.MOUSE_BUTTON_LEFT);
        mc.runTick();
        return this;
    }

    /** Clicks a text box, empties it and types {@code text}. */
    ClientWorld typeInto(int x, int y, String text) {
        click(x, y);
        // Forty backspaces empty a box holding at most 40 characters; any longer text would leave
        // a remainder.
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
        // Read back from the file so callers check what was saved.
        return ImageIO.read(file);
    }
}
