/*
 * Decides whether a player is close enough to a hub network to act on it, and combines that test
 * with role and block-protection checks for edits made from a screen. Distance passes on either of
 * two tests: a sphere around the anchor block's centre, or the network's volume widened by a
 * margin on every axis. mayEditFromScreen runs its checks from cheapest to most world-dependent
 * and returns the first failing verdict. isKnownPlayer tells whether a UUID belongs to an online
 * player or to one in the server's name cache.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ChromaReach {
    public static final int VOLUME_MARGIN = 8;
    public static final int HUB_RADIUS = 16;

    private ChromaReach() {}

    /**
     * Compares squared distances to avoid a square root: a player offset by (10, 10, 0) from the
     * anchor centre gives 100 + 100 = 200, which is at most 16 * 16 = 256, so it passes. Otherwise
     * each floored block coordinate must fall within the widened volume on all three axes.
     */
    public static boolean near(HubNetwork network, double x, double y, double z) {
        double dx = x - (network.anchorX() + 0.5D);
        double dy = y - (network.anchorY() + 0.5D);
        double dz = z - (network.anchorZ() + 0.5D);
        if (dx * dx + dy * dy + dz * dz <= HUB_RADIUS * HUB_RADIUS) {
            return true;
        }
        return within(Math.floor(x) - network.anchorX(), network.sizeX())
                && within(Math.floor(y) - network.anchorY(), network.sizeY())
                && within(Math.floor(z) - network.anchorZ(), network.sizeZ());
    }

    /**
     * Accepts offsets from HubNetwork.minOffset(size) - 8 through HubNetwork.maxOffset(size) + 8,
     * both ends inclusive.
     */
    private static boolean within(double offset, int size) {
        return offset >= HubNetwork.minOffset(size) - VOLUME_MARGIN
                && offset <= HubNetwork.maxOffset(size) + VOLUME_MARGIN;
    }

    /**
     * A null network yields TOO_FAR, not NO_NETWORK.
     */
    public static ChromaVerdict reach(ServerPlayer player, HubNetwork network) {
        return network != null && near(network, player.getX(), player.getY(), player.getZ())
                ? ChromaVerdict.OK : ChromaVerdict.TOO_FAR;
    }

    public static ChromaVerdict mayEditFromScreen(ServerPlayer player, ServerLevel level,
                                                 HubNetwork network, ChromaAction action) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        ChromaVerdict role = ChromaValidator.checkAction(network, player.getUUID(), action);
        if (!role.isOk()) return role;
        ChromaVerdict near = reach(player, network);
        if (!near.isOk()) return near;
        BlockPos hub = new BlockPos(network.anchorX(), network.anchorY(), network.anchorZ());
        return ChromaGuard.mayEdit(player, level, hub, level.getBlockState(hub))
                ? ChromaVerdict.OK : ChromaVerdict.PROTECTED;
    }

    /**
     * A player who is online is accepted before the name cache is consulted. Any RuntimeException
     * from the cache lookup is treated as an unknown player.
     */
    public static boolean isKnownPlayer(MinecraftServer server, UUID player) {
        if (server == null || player == null) return false;
        if (server.getPlayerList().getPlayer(player) != null) return true;
        try {
            return server.services().nameToIdCache().get(player).isPresent();
        } catch (RuntimeException unavailable) {
            return false;
        }
    }
}
