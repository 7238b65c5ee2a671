/*
 * Lets a player step a globe through its shown worlds by using it: the chosen world lives only in
 * the WORLD block-state property, which starts at STATION. On the server each use replaces the
 * state with `next()` of the current value, while the block entity is built from a supplied type.
 * The shape is two stacked boxes.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;

/**
 * A globe whose shown world cycles when used.
 */
public class WorldGlobeBlock extends BhcBlock implements EntityBlock {

    public static final EnumProperty<GlobeWorld> WORLD = EnumProperty.create("world", GlobeWorld.class);

    /**
     * Read only in newBlockEntity, so the block entity type is not looked up when the block is
     * constructed.
     */
    private final Supplier<? extends BlockEntityType<WorldGlobeBlockEntity>> type;

    public WorldGlobeBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<WorldGlobeBlockEntity>> type) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(WORLD, GlobeWorld.STATION));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WORLD);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorldGlobeBlockEntity(type.get(), pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Only the server writes the new state; UPDATE_ALL notifies neighbours and sends the
            // change to clients, so the client waits for it instead of changing its own copy.
            level.setBlock(pos, state.setValue(WORLD, state.getValue(WORLD).next()), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected VoxelShape computeShape(BlockState state) {
        // A 10×7×10-pixel base from y 0 to 7 with a 9×9-pixel body from y 7 to 16 on top, both
        // centred.
        return BhcShapes.of(
                BhcShapes.box(3D, 0D, 3D, 13D, 7D, 13D),
                BhcShapes.box(3.5D, 7D, 3.5D, 12.5D, 16D, 12.5D)
        );
    }
}
