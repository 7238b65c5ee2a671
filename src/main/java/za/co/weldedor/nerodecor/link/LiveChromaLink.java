/*
 * Serves Chroma link reads and write checks from a running server by scanning every level's
 * network store. networks joins all stores' hubs in the server's level order. hub and levelOf both
 * stop at the first level whose store knows the id, so the Hub record carries that level's game
 * time. editor resolves the player and level once, then returns a predicate that rechecks each
 * position when tested, so its answers track block changes made after it was built.
 */
package za.co.weldedor.nerodecor.link;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaGuard;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * The {@link ChromaLinkSource} a running server backs. Read methods walk the
 * per-level {@link ChromaNetworkStore}s; the edit predicate checks the block
 * at the time it is called.
 */
public final class LiveChromaLink implements ChromaLinkSource {
    private final MinecraftServer server;
    // Resolves an online player by UUID; null when not connected.
    private final Function<UUID, ServerPlayer> players;

    public LiveChromaLink(MinecraftServer server) {
        // The default lookup goes through the server's player list; the two-argument constructor
        // lets another lookup be supplied.
        this(server, id -> server.getPlayerList().getPlayer(id));
    }

    public LiveChromaLink(MinecraftServer server, Function<UUID, ServerPlayer> players) {
        this.server = server;
        this.players = players;
    }

    @Override
    public boolean enabled() {
        return ChromaConfig.ENABLED.get();
    }

    @Override
    public List<HubNetwork> networks() {
        List<HubNetwork> out = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            out.addAll(ChromaNetworks.store(level).all());
        }
        return out;
    }

    @Override
    public Optional<Hub> hub(long networkId) {
        for (ServerLevel level : server.getAllLevels()) {
            ChromaNetworkStore store = ChromaNetworks.store(level);
            HubNetwork network = store.get(networkId);
            if (network != null) {
                return Optional.of(new Hub(network, store, level.getGameTime()));
            }
        }
        return Optional.empty();
    }

    @Override
    public LongPredicate editor(UUID player, Hub hub) {
        // A null UUID skips the lookup and yields null, the same answer as an offline player.
        ServerPlayer online = player == null ? null : players.apply(player);
        if (online == null) {
            return null;
        }
        // The level is found again by id rather than taken from the Hub, scanning levels in the
        // same order as hub does.
        ServerLevel level = levelOf(hub.network().id());
        if (level == null) {
            return null;
        }
        return packed -> {
            BlockPos pos = BlockPos.of(packed);
            // Because of the short-circuit, an unloaded position is refused without its block
            // state being read.
            return level.isLoaded(pos) && ChromaGuard.mayEdit(online, level, pos, level.getBlockState(pos));
        };
    }

    @Override
    public ChromaVerdict charge(UUID player, int ops) {
        // The limiter gets System.nanoTime, a wall-clock nanosecond reading, not level game time.
        return ChromaNetworks.limiter().tryAcquire(player, ops, System.nanoTime());
    }

    /** The level whose store knows the hub, or null. */
    private ServerLevel levelOf(long networkId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (ChromaNetworks.store(level).get(networkId) != null) {
                return level;
            }
        }
        return null;
    }
}
