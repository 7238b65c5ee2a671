package za.co.weldedor.nerodecor.content.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaValidator;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The linker binds décor to a hub and builds rooms out of selections.
 * State lives in {@link ChromaContent#LINKER_STATE}.
 * <p>
 * Clicking a hub binds the linker; there is no auto-bind.
 * Clicking décor links or unlinks it. In box mode the
 * first click picks a corner and the second links the whole
 * selection; shift-click floods. Right-click toggles single/box mode.
 */
public class ChromaLinkerItem extends Item {
    public ChromaLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // SUCCESS on the client keeps the swing animation; the actual
        // work only ever happens server-side.
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        LinkerState state = ChromaContent.LINKER_STATE
                .getOrDefault(stack, LinkerState.EMPTY);
        BlockPos pos = context.getClickedPos();

        // Clicked the hub itself: bind (or rebind) the linker to it.
        if (level.getBlockEntity(pos) instanceof ChromaHubBlockEntity hub) {
            HubNetwork network = ChromaNetworks.store(level).get(hub.networkId());
            // Binding needs LINK rights on the hub's network; the network may be null here, and
            // checkAction is handed that case to answer.
            ChromaVerdict canBind = ChromaValidator.checkAction(network, player.getUUID(), ChromaAction.LINK);
            if (canBind.isOk()) {
                // Rebinding keeps the mode but drops any pending box corner, so a corner from one
                // network never pairs with a click on another.
                ChromaContent.LINKER_STATE.set(stack, state.bound(network.id()));
                say(player, "bound");
            } else {
                ChromaNetworks.tell(player, canBind);
            }
            return InteractionResult.SUCCESS;
        }

        // Zero is the unbound marker, matching LinkerState.EMPTY, so network id 0 can never be
        // bound.
        if (state.network() == 0L) {
            say(player, "unbound");
            return InteractionResult.SUCCESS;
        }

        // Sneak-clicking floods in either mode and leaves a pending box corner untouched.
        if (player.isSecondaryUseActive()) {
            ChromaNetworks.tell(player, ChromaNetworks.linkFlood(level, player, state.network(), pos));
        } else if (state.boxMode()) {
            if (state.corner().isEmpty()) {
                ChromaContent.LINKER_STATE.set(stack, state.withCorner(pos));
                say(player, "corner");
            } else {
                ChromaNetworks.tell(player, ChromaNetworks.linkBox(
                        level, player, state.network(), state.corner().get(), pos));
                // The corner is cleared whatever linkBox answers, so a refused box needs two fresh
                // clicks.
                ChromaContent.LINKER_STATE.set(stack, state.clearedCorner());
            }
        } else {
            ChromaNetworks.tell(player, ChromaNetworks.toggle(level, player, state.network(), pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Right-click in the air always reports SUCCESS; the mode only changes on the server.
        toggleMode(level, player, player.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }

    private static void toggleMode(Level level, Player player, ItemStack stack) {
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        LinkerState next = ChromaContent.LINKER_STATE
                .getOrDefault(stack, LinkerState.EMPTY).toggledMode();
        ChromaContent.LINKER_STATE.set(stack, next);
        say(serverPlayer, next.boxMode() ? "mode_box" : "mode_single");
    }

    private static void say(ServerPlayer player, String key) {
        player.sendSystemMessage(Component.translatable(
                "message.nerodecor.chroma.linker." + key), true);
    }
}
