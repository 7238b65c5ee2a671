package za.co.weldedor.nerodecor.client.capture;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;

/**
 * The client-side {@code /nerodecor} command. {@code capture} runs on the
 * client (it drives the player and takes screenshots); anything else typed
 * after {@code nerodecor} is caught by a greedy-string argument named
 * {@code server} and forwarded to the server unchanged.
 */
public final class CaptureCommand {
    private CaptureCommand() {}

    /** Builds the client {@code nerodecor} node with its {@code capture} branch and server forwarding. */
    public static <S> LiteralArgumentBuilder<S> node() {
        // A bare capture with no target behaves like "capture all" with no limit.
        var capture = LiteralArgumentBuilder.<S>literal("capture")
                .executes(ctx -> CaptureSession.start("all", 0));
        // Each target gets its own literal, optionally followed by a count from 1 to 64. Leaving
        // the count out passes 0, which the session treats as no limit.
        for (String target : new String[] {CaptureSession.SHOWROOM, CaptureSession.GRID,
                CaptureSession.ALL, CaptureSession.HERE}) {
            capture.then(LiteralArgumentBuilder.<S>literal(target)
                    .executes(ctx -> CaptureSession.start(target, 0))
                    .then(RequiredArgumentBuilder.<S, Integer>argument("count",
                                    IntegerArgumentType.integer(1, 64))
                            .executes(ctx -> CaptureSession.start(
                                    target, IntegerArgumentType.getInteger(ctx, "count")))));
        }
        // Brigadier tries the capture literal before the greedy argument, so only input that is
        // not a capture reaches forward(). The "nerodecor " prefix is put back because the greedy
        // string holds only what follows it.
        return LiteralArgumentBuilder.<S>literal("nerodecor")
                .then(capture)
                .then(RequiredArgumentBuilder.<S, String>argument("server",
                                StringArgumentType.greedyString())
                        .executes(ctx -> forward(
                                "nerodecor " + StringArgumentType.getString(ctx, "server"))));
    }

    private static int forward(String command) {
        // Brigadier reads 1 as success and 0 as failure, so a missing connection reports the
        // command as failed.
        return toServer(Minecraft.getInstance(), command) ? 1 : 0;
    }

    /** Sends {@code command} (no leading slash) to the connected server; false when there is no connection. */
    static boolean toServer(Minecraft mc, String command) {
        // The connection is read twice, so a disconnect between the check and the send is not
        // covered here.
        if (mc.getConnection() == null) {
            return false;
        }
        mc.getConnection().send(new ServerboundChatCommandPacket(command));
        return true;
    }
}
