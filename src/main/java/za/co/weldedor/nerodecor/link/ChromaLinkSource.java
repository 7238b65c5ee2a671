package za.co.weldedor.nerodecor.link;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.LongPredicate;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * The surface {@link ChromaLinkSections} reads from: the server's hubs, the
 * edit check a caller's writes must pass, and the budget writes are charged
 * against.
 *
 * <p>{@link LiveChromaLink} backs it with the real networks.
 */
public interface ChromaLinkSource {
    /** Whether Chroma is enabled server-side. */
    boolean enabled();

    /** Every network across the server's levels. */
    List<HubNetwork> networks();

    /** The hub with this id, with its store and level game time; empty when the id names nothing. */
    Optional<Hub> hub(long networkId);

    /**
     * The predicate a packed block position must pass for {@code player} to
     * edit it, or {@code null} when the player is not connected or the hub's
     * level cannot be found.
     */
    LongPredicate editor(UUID player, Hub hub);

    /** Charges {@code ops} operations to {@code player}'s write budget. */
    ChromaVerdict charge(UUID player, int ops);

    /** One resolved hub: the network, its store and the level's game time. */
    record Hub(HubNetwork network, ChromaNetworkStore store, long gameTime) {}
}
