package za.co.weldedor.nerodecor.content.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * Refuses to place a fresh hub once the player has reached the hub cap.
 * A hub item that already carries a network id may always be placed.
 */
public class ChromaHubItem extends BlockItem {
    public ChromaHubItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // Only a stack with no network id counts against the cap; a stack carrying an id goes
        // straight to normal placement. The check runs server-side only, so the client places
        // optimistically.
        if (!context.getLevel().isClientSide()
                && context.getPlayer() instanceof ServerPlayer player
                && ChromaContent.NETWORK_ID.get(context.getItemInHand()) == null) {
            ChromaVerdict verdict = ChromaNetworks.canStartNetwork(player);
            // Only the hub cap blocks placement here; any other verdict from canStartNetwork still
            // lets the hub be placed.
            if (verdict == ChromaVerdict.HUB_CAP) {
                ChromaNetworks.tell(player, verdict);
                return InteractionResult.FAIL;
            }
        }
        return super.place(context);
    }
}
