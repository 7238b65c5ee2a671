package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The globe's render anchor. It stores nothing: the world shown is the block's
 * {@link WorldGlobeBlock#WORLD} property.
 */
public class WorldGlobeBlockEntity extends BlockEntity {
    public WorldGlobeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // There are no fields to save or load; the world shown comes from the block state.
        super(type, pos, state);
    }
}
