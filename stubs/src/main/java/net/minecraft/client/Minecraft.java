// Stand-in for Minecraft's client: the one client of the example host. Built with a game folder; join() puts it in
// a level as a player with a connection to the server. Work handed to it from other threads (execute, submit)
// waits in a queue until the client thread runs runTick(), as the game's frame loop does; from the client thread
// itself it runs at once. runTick also ticks the open screen, fires Fabric's end-of-tick event and draws the frame
// (see GameRenderer).
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    private ClientPacketListener connection;
    private final Window window = new Window(1280, 720, 2);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager;
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The client; the thread that builds it is its client thread. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gameRenderer = new GameRenderer(this);
        this.modelManager = new ModelManager((TextureAtlas) textureManager.getTexture(TextureAtlas.LOCATION_BLOCKS));
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Enters {@code level} as {@code player}, talking to the server through {@code connection}. */
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        this.gameMode = new MultiPlayerGameMode(
                () -> player.source() instanceof ServerPlayer server ? server.gameMode() : GameType.SURVIVAL);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == clientThread;
    }

    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Queues {@code task} for the next runTick, even from the client thread. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    public <T> CompletableFuture<T> submit(Supplier<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(task.get());
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** One client tick on the client thread: queued work, the open screen's tick, then a frame. */
    public void runTick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (gui.screen != null) {
            gui.screen.tick();
        }
        // Fabric API's hook at the end of the client tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        gameRenderer.render();
    }
}
