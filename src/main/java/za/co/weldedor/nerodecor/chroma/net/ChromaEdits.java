package za.co.weldedor.nerodecor.chroma.net;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.ChromaSyncCodec;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaGuard;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaReach;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;

/** Validates an ops packet and applies it; on failure messages the sender. */
public final class ChromaEdits {

   private ChromaEdits() {}

   /** Network entry point: apply and tell the sender only on failure. */
   public static void handle(ServerPlayer player, byte[] data) {
      // Only a server level can hold the network store; a player in any other level is ignored
      // without a reply.
      if (!(player.level() instanceof ServerLevel level)) return;
      ChromaVerdict verdict = apply(level, player, data);
      if (!verdict.isOk()) ChromaNetworks.tell(player, verdict);
   }

   /**
    * Decode, authorise, and apply {@code data}. Every rejection is returned as a
    * {@link ChromaVerdict}.
    */
   public static ChromaVerdict apply(ServerLevel level, ServerPlayer player, byte[] data) {
      // Checks run cheapest and least specific first: switch, decode, reach, then rate, so a
      // rejected packet never spends rate budget.
      if (!ChromaConfig.ENABLED.get()) return ChromaVerdict.DISABLED;

      ChromaResult<ChromaSyncCodec.OpsMessage> decoded =
              ChromaSyncCodec.decodeOps(data);
      if (!decoded.isOk()) return ChromaVerdict.BAD_OP;
      ChromaSyncCodec.OpsMessage msg = decoded.value();

      // The network id comes from the decoded message; a missing network is passed through and
      // left to the reach check to reject.
      ChromaVerdict reach = ChromaReach.mayEditFromScreen(player, level,
              ChromaNetworks.store(level).get(msg.network()), ChromaAction.PAINT);
      if (!reach.isOk()) return reach;

      // The permit cost is the batch size, so a large batch draws down the budget as much as the
      // same ops sent singly.
      ChromaVerdict rate = ChromaNetworks.limiter()
              .tryAcquire(player.getUUID(), msg.batch().size(), System.nanoTime());
      if (!rate.isOk()) return rate;

      // The per-op guard reruns for every op; a permit never grants an edit the
      // rules would otherwise deny.
      return ChromaNetworks.store(level).applyOps(
              msg.network(), player.getUUID(), msg.batch(),
              packed -> {
                 // Ops carry positions in packed long form; an unloaded position fails the guard
                 // rather than loading the chunk.
                 BlockPos pos = BlockPos.of(packed);
                 return level.isLoaded(pos)
                         && ChromaGuard.mayEdit(player, level, pos,
                 level.getBlockState(pos));
              });
   }
}
