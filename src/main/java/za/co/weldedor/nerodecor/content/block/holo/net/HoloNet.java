package za.co.weldedor.nerodecor.content.block.holo.net;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.chroma.net.ChromaNet;
import za.co.weldedor.nerodecor.chroma.server.ChromaGuard;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;

/**
 * Networking for holo signs: a player sending new text for a sign to the server.
 */
public final class HoloNet {

    /**
     * Half a second; minimum spacing between accepted edits from one player.
     */
    static final int COOLDOWN_TICKS = 10;

    /**
     * Compared against squared distance, so no square root is needed: 8 blocks from the block
     * centre.
     */
    private static final double REACH_SQ = 8 * 8;

    /**
     * Weak keys let a logged-out player's entry go without an explicit remove.
     */
    private static final Map<ServerPlayer, Long> LAST_EDIT = new WeakHashMap<>();

    private HoloNet() {
    }

    public static void sendEdit(BlockPos pos, String first, String second) {
        ChromaNet.sendToServer(new HoloSignEditPayload(pos, first, second));
    }

    public static void handleEdit(HoloSignEditPayload payload, ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = payload.pos();

        // An unloaded position is rejected before any block lookup, which would otherwise load or
        // read a missing chunk.
        if (!level.isLoaded(pos) || player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > REACH_SQ) {
            return;
        }

        long now = level.getGameTime();

        // An edit inside the cooldown is dropped; only an accepted one records the new time.
        synchronized (LAST_EDIT) {
            Long last = LAST_EDIT.get(player);
            if (last != null) {
                // If game time went backwards, now is less than last, and the edit is let through
                // rather than blocked for a long time.
                if (now - last < COOLDOWN_TICKS && now >= last) {
                    return;
                }
            }
            // The time is stored before the permission check, so a refused edit still starts the
            // cooldown.
            LAST_EDIT.put(player, now);
        }

        BlockState state = level.getBlockState(pos);

        // Permission is checked here, on the server, because the payload comes straight from the
        // client.
        if (level.getBlockEntity(pos) instanceof HoloSignBlockEntity sign && ChromaGuard.mayEdit(player, level, pos, state)) {
            sign.setLines(payload.first(), payload.second());
        }
    }

}
