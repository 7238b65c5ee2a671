package za.co.weldedor.nerodecor.content.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;

/**
 * The Chroma cube: a paintable cube whose light the Chroma sync drives. {@link #LIGHT} is the
 * level it gives off, 0 (dark) until a hub's scene lights it.
 */
public class ChromaCubeBlock extends Block {
    /**
     * 0 to 15, the span of block light levels.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);

    public ChromaCubeBlock(BlockBehaviour.Properties properties) {
        // The light follows the state, so the registry gives no light level of its own.
        super(properties.lightLevel(state -> state.getValue(LIGHT)));
        // A new cube is dark and NATURAL; COLOR and LIGHT are both set later.
        registerDefaultState(stateDefinition.any()
                .setValue(LIGHT, 0)
                .setValue(DecorProperties.COLOR, DecorColor.NATURAL));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        // The parent's placement handling runs before the network adoption.
        super.setPlacedBy(level, pos, state, by, stack);
        // A cube placed inside a network of its placer that has auto-adopt on joins it.
        if (level instanceof ServerLevel server && by instanceof ServerPlayer player) {
            ChromaNetworks.autoAdopt(server, pos, player);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be listed here, or setting their defaults in the constructor would
        // fail.
        builder.add(LIGHT, DecorProperties.COLOR);
    }
}
