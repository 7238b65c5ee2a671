/*
 * Ties a placed hub block to a chroma network and handles right-clicks on it. When a hub is placed
 * on the server, setPlacedBy passes any network id carried by the item stack to
 * ChromaNetworks.hubPlaced and stores the returned id in the hub's block entity. useWithoutItem
 * later looks that id up in the level's network store. Sneaking asks the store to toggle the
 * network's auto-adopt flag, and the store answers with a verdict. Without sneaking, a player who
 * passes the VIEW check gets the panel opened, and any other player is told they lack permission.
 */
package za.co.weldedor.nerodecor.content.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.chroma.net.ChromaHubNet;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaValidator;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.item.SceneChipItem;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The Chroma Control Hub — the fixture that is a network. Placing one
 * registers its network (a fresh one, or the id carried by the item);
 * breaking it is handled by {@link ChromaHubBlockEntity}. Right-click opens
 * the panel; sneak toggles auto-adopt.
 */
public class ChromaHubBlock extends Block implements EntityBlock {

    public ChromaHubBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each hub position gets its own block entity, which holds the network id that the interaction
     * path reads.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChromaHubBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                               @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // Registration is skipped on the client and when the block entity at pos is not a hub, so
        // placement only changes network state server-side.
        if (!(level instanceof ServerLevel server)
                || !(level.getBlockEntity(pos) instanceof ChromaHubBlockEntity hub)) {
            return;
        }
        // A stack without the component yields null, which is passed on as 0L. A placer that is
        // not a server player is passed as null.
        Long carried = ChromaContent.NETWORK_ID.get(stack);
        long id = ChromaNetworks.hubPlaced(server, pos,
                by instanceof ServerPlayer player ? player : null,
                carried == null ? 0L : carried);
        // Storing the returned id here is what lets useWithoutItem find the network on later
        // clicks.
        hub.setNetworkId(id);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // A held Scene Chip is left to the item's own use on the hub.
        if (player.getMainHandItem().getItem() instanceof SceneChipItem) {
            return InteractionResult.PASS;
        }
        // The client, players that are not server players, and a missing hub all get SUCCESS with
        // no other effect, so the click is still consumed.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)
                || !(level.getBlockEntity(pos) instanceof ChromaHubBlockEntity hub)) {
            return InteractionResult.SUCCESS;
        }
        ChromaNetworkStore store = ChromaNetworks.store(server);
        HubNetwork network = store.get(hub.networkId());
        // A hub whose id the store does not know gets the NO_NETWORK message and nothing else.
        if (network == null) {
            ChromaNetworks.tell(serverPlayer, ChromaVerdict.NO_NETWORK);
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // The requested value is the negation of the flag as read before the call, and the
            // player's UUID goes along so the store can refuse. Only an ok verdict leads to the
            // on/off message, which the true argument shows as an overlay.
            ChromaVerdict verdict =
                    store.setAutoAdopt(network.id(), player.getUUID(), !network.autoAdopt());
            if (verdict.isOk()) {
                serverPlayer.sendSystemMessage(Component
                        .translatable("message.nerodecor.chroma.auto_adopt."
                                + (network.autoAdopt() ? "on" : "off")), true);
            } else {
                ChromaNetworks.tell(serverPlayer, verdict);
            }
        } else if (ChromaValidator
                .checkAction(network, player.getUUID(), ChromaAction.VIEW).isOk()) {
            // The panel is opened for the network object already fetched above, and only once VIEW
            // has passed ChromaValidator.
            ChromaHubNet.open(serverPlayer, server, network);
        } else {
            ChromaNetworks.tell(serverPlayer, ChromaVerdict.NO_PERMISSION);
        }
        return InteractionResult.SUCCESS;
    }
}
