package za.co.weldedor.nerodecor.content.block.ancients;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import za.co.weldedor.nerodecor.content.block.ConnectedGlowBlock;
import za.co.weldedor.nerodecor.content.fx.AmbientFx;

/**
 * A glowing block bearing one of eight marks (the glyph property), built on
 * {@link ConnectedGlowBlock}.
 *
 * <p>An empty hand cycles the mark (shift cycles backwards), so a builder
 * picks glyphs as they go.
 */
public class GlyphBlock extends ConnectedGlowBlock {

    /** Which of the eight marks is shown. */
    public static final IntegerProperty GLYPH = IntegerProperty.create("glyph", 0, 7);

    public GlyphBlock(BlockBehaviour.Properties properties) {
        super(properties, AmbientFx.NONE, false);
        registerDefaultState(defaultBlockState().setValue(GLYPH, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(GLYPH);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Each new tile gets a deterministic mark from its position, so
        // neighbours along an axis differ; the cycle click fine-tunes by hand.
        BlockPos p = context.getClickedPos();
        // The multipliers spread the marks so neighbours usually differ: stepping one block along
        // x adds 73, which is 1 mod 8, so x-neighbours always get adjacent marks.
        int seed = p.getX() * 73 + p.getY() * 31 + p.getZ() * 17;
        return super.getStateForPlacement(context)
                .setValue(GLYPH, Math.floorMod(seed, 8));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Any held item passes, so blocks and tools keep their normal use on the glyph.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        // Only the server changes the state; flag 3 updates neighbours and sends the change to
        // clients.
        if (!level.isClientSide()) {
            // Adding 7 then taking % 8 equals subtracting 1 without going below 0, e.g. 0 + 7 = 7.
            int step = player.isShiftKeyDown() ? 7 : 1; // backwards is one away in mod-8
            level.setBlock(pos, state.setValue(GLYPH, (state.getValue(GLYPH) + step) % 8), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
