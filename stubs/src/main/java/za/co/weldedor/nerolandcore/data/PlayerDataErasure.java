// Stand-in for nerolandcore's PlayerDataErasure: the mods' erasers of what they hold about a player.
package za.co.weldedor.nerolandcore.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

public final class PlayerDataErasure {
    private static final List<BiConsumer<MinecraftServer, UUID>> ERASERS = new ArrayList<>();

    private PlayerDataErasure() {}

    public static void register(BiConsumer<MinecraftServer, UUID> eraser) {
        ERASERS.add(eraser);
    }

    /** Runs every eraser, each even when an earlier one failed; then throws if any failed. */
    public static void erase(MinecraftServer server, UUID player) {
        IllegalStateException failed = null;
        for (BiConsumer<MinecraftServer, UUID> eraser : ERASERS) {
            try {
                eraser.accept(server, player);
            } catch (RuntimeException e) {
                if (failed == null) {
                    failed = new IllegalStateException("Player data erasure incomplete");
                }
                failed.addSuppressed(e);
            }
        }
        if (failed != null) {
            throw failed;
        }
    }
}
