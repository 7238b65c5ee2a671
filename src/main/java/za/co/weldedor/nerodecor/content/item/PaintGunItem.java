package za.co.weldedor.nerodecor.content.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.chroma.server.ChromaGuard;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/**
 * Picks and applies {@link DecorColor}s to décor. Sneak-using it on a
 * block samples the block's colour; a plain use paints the block through
 * {@link ChromaGuard}. Using it in the air cycles the loaded colour.
 */
public class PaintGunItem extends Item {
    public PaintGunItem(Properties properties) {
        super(properties);
    }

    /** The colour loaded into a gun, defaulting to natural. */
    public static DecorColor colour(ItemStack gun) {
        return ModDataComponents.COLOR.getOrDefault(gun, DecorColor.NATURAL);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Blocks without a colour property return PASS before the side check, so other handlers
        // still get the click on both sides.
        if (!state.hasProperty(DecorProperties.COLOR)) {
            return InteractionResult.PASS;
        }
        // SUCCESS on the client keeps the swing animation; the actual work
        // only ever happens server-side — same shape as the other tools.
        if (!(context.getLevel() instanceof ServerLevel level)
                || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack gun = context.getItemInHand();

        if (player.isSecondaryUseActive()) {
            // Sampling copies the block's colour onto the gun and skips the ChromaGuard check,
            // since nothing in the world changes.
            DecorColor picked = state.getValue(DecorProperties.COLOR);
            ModDataComponents.COLOR.set(gun, picked);
            say(player, "picked", picked);
            return InteractionResult.SUCCESS;
        }

        ChromaVerdict verdict = paint(level, player, context.getClickedPos(), colour(gun));
        if (!verdict.isOk()) {
            ChromaNetworks.tell(player, verdict);
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Paints one block if it can carry a colour and the player may edit it.
     * This is the chain a right-click on a block walks.
     */
    public static ChromaVerdict paint(ServerLevel level, ServerPlayer player, BlockPos pos, DecorColor colour) {
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(DecorProperties.COLOR)) {
            return ChromaVerdict.NOT_CAPABLE;
        }
        if (!ChromaGuard.mayEdit(player, level, pos, state)) {
            return ChromaVerdict.PROTECTED;
        }
        // Painting a block its current colour does nothing and plays no sound, but still answers
        // OK.
        if (state.getValue(DecorProperties.COLOR) != colour) {
            level.setBlock(pos, state.setValue(DecorProperties.COLOR, colour), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 0.6f, 1.4f);
        }
        return ChromaVerdict.OK;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        cycle(level, player, player.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }

    private static void cycle(Level level, Player player, ItemStack gun) {
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        DecorColor[] all = DecorColor.values();
        // Stepping by length - 1 is one step back modulo the length; with 16 colours, ordinal 0
        // plus 15 gives 15, the last colour.
        int step = player.isSecondaryUseActive() ? all.length - 1 : 1;
        DecorColor next = all[(colour(gun).ordinal() + step) % all.length];
        ModDataComponents.COLOR.set(gun, next);
        say(serverPlayer, "selected", next);
    }

    private static void say(ServerPlayer player, String key, DecorColor colour) {
        player.sendSystemMessage(
                Component.translatable("message.nerodecor.paint_gun." + key,
                        Component.translatable("color.nerodecor." + colour.getSerializedName())), true);
    }
}
