// Stand-in for nerolandcore's ProgressionGates: the gates opened for each player, by player UUID and gate id.
package za.co.weldedor.nerolandcore.progression;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ProgressionGates {
    private static final Map<UUID, Set<Identifier>> OPENED = new ConcurrentHashMap<>();

    private ProgressionGates() {
    }

    public static void open(ServerPlayer player, Identifier gate) {
        open(player.getUUID(), gate);
    }

    /** Opens the gate for the player, online or not. */
    public static void open(MinecraftServer server, UUID player, Identifier gate) {
        open(player, gate);
    }

    /** Opening a gate again changes nothing. */
    private static void open(UUID player, Identifier gate) {
        OPENED.computeIfAbsent(player, id -> ConcurrentHashMap.newKeySet()).add(gate);
    }

    public static boolean isOpen(UUID player, Identifier gate) {
        return OPENED.getOrDefault(player, Set.of()).contains(gate);
    }
}
