package za.co.weldedor.nerodecor.client.capture;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.command.showroom.CameraPresets;

/**
 * Drives a single screenshot tour on its own thread. At most one session runs at a time, guarded
 * by RUNNING. Player and world state are restored when it ends, however it ends.
 */
public final class CaptureSession {
    public static final String SHOWROOM = "showroom";
    public static final String GRID = "grid";
    public static final String ALL = "all";
    public static final String HERE = "here";

    /** Wait after moving to a viewpoint, for the teleport and the chunks there to arrive. */
    private static final long SETTLE_MS = 2500;
    /** Pause before each grab once the view is in place. */
    private static final long STILL_MS = 1000;
    /** Pause after the last grab before the view is restored. */
    private static final long SAVE_MS = 700;

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);
    /** Guards against two sessions driving the camera at once. */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    private final Minecraft mc;
    private final String target;
    private final int limit;
    /** True when the client has operator rights; decides night and the automated tour. */
    private final boolean op;
    /** Screenshots reported back through {@code Screenshot.grab}'s callback. */
    private final AtomicInteger saved = new AtomicInteger();

    private CaptureSession(Minecraft mc, String target, int limit, boolean op) {
        this.mc = mc;
        this.target = target;
        this.limit = limit;
        this.op = op;
    }

    public static boolean running() {
        return RUNNING.get();
    }

    /**
     * Starts a capture if none is running and conditions allow. Returns 1 when
     * the capture started, 0 otherwise (no world or connection, a capture
     * already running, or missing operator rights).
     *
     * <ul>
     *   <li>{@code here} only needs the connection: it screenshots wherever you
     *       stand.</li>
     *   <li>The other targets also need operator rights, since they move the
     *       player to each viewpoint through server commands.</li>
     * </ul>
     */
    public static int start(String target, int count) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or a connection there is nothing to drive and no command tree to read
        // operator rights from.
        if (mc.player == null || mc.getConnection() == null) {
            return 0;
        }
        if (RUNNING.get()) {
            say(mc, "A capture is already running.");
            return 0;
        }
        boolean op = isOperator(mc);
        if (!HERE.equals(target) && !op) {
            say(mc, "Capturing the showroom or grid moves you to each viewpoint, which needs operator rights. "
                    + "/nerodecor capture here works without them.");
            return 0;
        }
        // Negative counts are clamped to 0, which run() reads as no limit.
        var session = new CaptureSession(mc, target, Math.max(0, count), op);
        // RUNNING is set before the thread starts so a second start on the game thread is refused
        // right away. run() clears it in its finally block.
        RUNNING.set(true);
        // Runs off the game thread because it sleeps between steps; game calls
        // are handed back to the game thread through call().
        var thread = new Thread(session::run, "NeroDecor capture");
        // The thread is a daemon so a capture in progress cannot keep the JVM alive on exit.
        thread.setDaemon(true);
        thread.start();
        return 1;
    }

    /**
     * Whether this client has operator rights, judged by the command tree the
     * server sent: it holds {@code nerodecor capture goto} and {@code time}
     * only for players allowed to use them.
     */
    private static boolean isOperator(Minecraft mc) {
        var root = mc.getConnection().getCommands().getRoot();
        var nerodecor = root.getChild("nerodecor");
        var capture = nerodecor == null ? null : nerodecor.getChild("capture");
        // Every level of the tree must be present; a server without the nerodecor node counts as
        // no operator rights.
        return capture != null && capture.getChild("goto") != null && root.getChild("time") != null;
    }

    /** Player and world state taken before the capture and restored after it. */
    private record State(
            double x, double y, double z,
            float yaw, float pitch,
            boolean hudHidden, int fov,
            GameType mode, long dayTime) {}

    private void run() {
        State before = null;
        try {
            // A null snapshot means the player, level or game mode is gone. The finally block then
            // skips restore but still clears RUNNING.
            before = call(this::snapshot);
            if (before == null) {
                return;
            }
            List<CameraPresets.Preset> views = new ArrayList<>();
            if (SHOWROOM.equals(target) || ALL.equals(target)) {
                views.addAll(CameraPresets.showroom());
            }
            if (GRID.equals(target) || ALL.equals(target)) {
                views.addAll(CameraPresets.grid());
            }
            // A limit of 0 means no limit.
            if (limit > 0 && views.size() > limit) {
                // subList is a view of views, which is used only as a read-only list from here on.
                views = views.subList(0, limit);
            }
            // For "here" the limit is a frame count with at least one frame. For the other targets
            // it is the number of presets kept.
            int frames = HERE.equals(target) ? Math.max(1, limit) : views.size();
            message("Capturing " + frames + " view(s)"
                    + (op ? " at night" : " as the world is (night needs operator rights)")
                    + "; the HUD comes back when it is done.");

            if (op) {
                // Tick 18000 (midnight) of the current day.
                long day = before.dayTime();
                // Moves to tick 18000 of the current day rather than going backwards. For example,
                // dayTime 30500 gives 30500 - 6500 + 18000 = 42000.
                command("time set " + (day - Math.floorMod(day, 24000) + 18000));
                if (!HERE.equals(target)) {
                    // Spectator mode keeps the player from colliding or falling while teleported
                    // between viewpoints. "here" leaves the mode alone because it never teleports.
                    command("gamemode spectator");
                }
            }
            onClient(() -> setHudHidden(mc, true));

            String stamp = LocalDateTime.now().format(STAMP);
            if (HERE.equals(target)) {
                Thread.sleep(STILL_MS);
                for (int i = 0; i < frames; i++) {
                    grab(stamp + "_here" + (frames > 1 ? "_" + (i + 1) : ""));
                    Thread.sleep(STILL_MS);
                }
            } else {
                // A goto that leaves the player where they were means the server
                // remembers no such target here; skip the rest of its views.
                String skipped = null;
                for (int i = 0; i < views.size(); i++) {
                    CameraPresets.Preset view = views.get(i);
                    // Once one view of a target fails to move the player, all of that target's
                    // later views are skipped without another goto.
                    if (view.target().equals(skipped) || mc.player == null) {
                        continue;
                    }
                    // The position is read before the goto so the distance check below can tell
                    // whether the teleport happened.
                    double[] at = call(() -> new double[] {mc.player.getX(), mc.player.getY(), mc.player.getZ()});
                    onClient(() -> mc.options.fov().set(view.fov()));
                    command("nerodecor capture goto " + view.id());
                    // Teleport plus the server loading chunks at the destination.
                    Thread.sleep(SETTLE_MS);
                    boolean moved = Boolean.TRUE.equals(call(() ->
                            mc.player != null && mc.player.distanceToSqr(at[0], at[1], at[2]) > 1.0e-4));
                    if (!moved) {
                        skipped = view.target();
                        message("No " + view.target() + " is remembered in this dimension "
                                + "(build it with /nerodecor gallery"
                                + (GRID.equals(view.target()) ? " grid" : "") + " first); skipping its views.");
                        continue;
                    }
                    Thread.sleep(STILL_MS);
                    grab(stamp + "_" + view.id());
                    // The progress counter counts skipped views as well, so numbers can jump.
                    message((i + 1) + "/" + views.size() + " " + view.id());
                }
            }
            Thread.sleep(SAVE_MS);
        } catch (InterruptedException stopped) {
            // The interrupt flag is restored. Returning here still runs the finally block, so the
            // view is restored.
            Thread.currentThread().interrupt();
            return;
        } catch (Exception unexpected) {
            NeroDecorCommon.LOGGER.warn("[NeroDecor] capture stopped: {}", unexpected.toString());
            message("The capture stopped early: " + unexpected.getClass().getSimpleName());
            return;
        } finally {
            // Restore failures are logged and do not propagate, so RUNNING is always cleared.
            try {
                if (before != null) {
                    restore(before);
                }
            } catch (Exception unexpected) {
                NeroDecorCommon.LOGGER.warn("[NeroDecor] capture could not restore the view: {}", unexpected.toString());
            }
            RUNNING.set(false);
        }
    }

    private State snapshot() {
        if (mc.player == null || mc.level == null || mc.gameMode == null) {
            return null;
        }
        // The overworld clock is read because "time set" in restore acts on it.
        long day = mc.level.getOverworldClockTime();
        return new State(
                mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                mc.player.getYRot(), mc.player.getXRot(),
                hudHidden(mc), mc.options.fov().get(),
                mc.gameMode.getPlayerMode(), day);
    }

    private void restore(State s) throws Exception {
        if (mc.player == null) {
            return;
        }
        // HUD and FOV are restored even without operator rights, since the capture changes them on
        // the client alone.
        onClient(() -> {
            setHudHidden(mc, s.hudHidden());
            mc.options.fov().set(s.fov());
        });
        if (op) {
            if (!HERE.equals(target)) {
                // Locale.ROOT keeps the decimal point a dot so the server can parse the
                // coordinates in any client locale.
                command(String.format(Locale.ROOT, "tp @s %.3f %.3f %.3f %.2f %.2f",
                        s.x(), s.y(), s.z(), s.yaw(), s.pitch()));
                command("gamemode " + s.mode().getName());
            }
            command("time set " + s.dayTime());
        }
        message("Capture done: " + saved.get() + " screenshot(s) in screenshots/nerodecor.");
    }

    private void grab(String view) throws Exception {
        // One PNG per view name: repeating a capture within the same second overwrites it.
        String name = "nerodecor/" + view.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png";
        onClient(() -> {
            // Make sure the subfolder exists before the grab; give up on this frame if it cannot be made.
            var dir = new File(new File(mc.gameDirectory, "screenshots"), "nerodecor");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            var target = mc.gameRenderer.mainRenderTarget();
            // saved counts callback invocations, which also fire when a save fails, so the total
            // reports attempts reaching the callback.
            Screenshot.grab(mc.gameDirectory, name, target, 1, message -> saved.incrementAndGet());
        });
    }

    /**
     * Sends a command to the server, then pauses briefly: the client gets no
     * acknowledgement to wait for before the next step.
     */
    private void command(String command) throws Exception {
        onClient(() -> {
            if (mc.getConnection() != null) {
                CaptureCommand.toServer(mc, command);
            }
        });
        // 150 ms gives the server time to apply the command before the next step depends on it.
        Thread.sleep(150);
    }

    private void message(String text) {
        // This is fire-and-forget: unlike call(), it does not wait, so it never blocks the capture
        // thread.
        mc.execute(() -> say(mc, text));
    }

    private static void say(Minecraft mc, String text) {
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("[NeroDecor] " + text));
        }
    }

    private void onClient(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return Boolean.TRUE;
        });
    }

    private <T> T call(Supplier<T> task) throws Exception {
        // This blocks the capture thread until the game thread has run the task. It must never be
        // called from the game thread, or it would deadlock.
        return mc.submit(task).get();
    }

    /** Whether the HUD is hidden, as with F1. */
    static boolean hudHidden(Minecraft mc) {
        return mc.gui.hud.isHidden();
    }

    static void setHudHidden(Minecraft mc, boolean hidden) {
        // The HUD is toggled only when its state differs, because toggle() flips it rather than
        // setting it.
        if (mc.gui.hud.isHidden() != hidden) {
            mc.gui.hud.toggle();
        }
    }
}
