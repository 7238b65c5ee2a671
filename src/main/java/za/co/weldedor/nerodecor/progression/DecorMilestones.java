package za.co.weldedor.nerodecor.progression;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerolandcore.progression.ProgressionGates;

/**
 * Progression gate identifiers Nerodecor signals, and the rules that map decor
 * play onto them.
 *
 * <p>Gate ids are {@code nerodecor:<path>}. The ids and their trigger rules live
 * in this one class, and grants are scoped to the player who authored the work.
 */
public final class DecorMilestones {

    /** Authored a first scene. */
    public static final Identifier SCENE_AUTHORED = gate("scene_authored");
    /** Linked 16 blocks in one network. */
    public static final Identifier HUB_LINKED_16 = gate("hub_linked/16");
    /** Linked 64 blocks in one network. */
    public static final Identifier HUB_LINKED_64 = gate("hub_linked/64");

    /** Network size that means "you have actually built something". */
    public static final int RUNG_SMALL = 16;
    /** Network size that means "this is real infrastructure now". */
    public static final int RUNG_LARGE = 64;

    /** Every id Nerodecor signals. */
    public static final List<Identifier> ALL = List.of(SCENE_AUTHORED, HUB_LINKED_16, HUB_LINKED_64);

    private DecorMilestones() {
    }

    private static Identifier gate(String path) {
        // Every gate id is built here, so all of them share the single "nerodecor" namespace.
        return Identifier.fromNamespaceAndPath("nerodecor", path);
    }

    /** Whether a network size change crosses a rung upward (never fires on shrink). */
    public static boolean crosses(int before, int after, int rung) {
        // A before-value of at least the rung never fires again, so the same rung is not granted
        // twice from one network.
        return before < rung && after >= rung;
    }

    /**
     * The gates a size change grants — every rung it crosses, ascending, so a
     * network that leaps 4 to 70 in one delta opens both 16 and 64.
     */
    public static List<Identifier> forGrowth(int before, int after) {
        // The large rung is checked first so that a jump crossing both rungs returns them in
        // ascending order, 16 then 64.
        if (crosses(before, after, RUNG_LARGE)) {
            return crosses(before, after, RUNG_SMALL)
                    ? List.of(HUB_LINKED_16, HUB_LINKED_64)
                    : List.of(HUB_LINKED_64);
        }
        // A change such as 10 to 20 crosses only the small rung. Equal values and shrinks fall
        // through to the empty list.
        return crosses(before, after, RUNG_SMALL) ? List.of(HUB_LINKED_16) : List.of();
    }

    /** Grants the scene gate to the player who authored it; no-op for a null actor. */
    public static void sceneAuthored(@Nullable ServerPlayer actor) {
        // Without an authoring player there is no one to grant to, so the event is dropped.
        if (actor != null) {
            ProgressionGates.open(actor, SCENE_AUTHORED);
        }
    }

    /**
     * Grants whatever rungs a size change crossed, at the network's owner.
     * Does nothing when the server or the owner is missing.
     */
    public static void networkGrew(@Nullable MinecraftServer server, @Nullable UUID owner,
            int before, int after) {
        // Both values are needed to address a grant: the server to look up the owner, and the
        // owner as the grantee.
        if (server == null || owner == null) {
            return;
        }
        // One size change can open several gates, each granted separately.
        for (Identifier gate : forGrowth(before, after)) {
            ProgressionGates.open(server, owner, gate);
        }
    }
}
