/*
 * A table with no state properties whose HoloTableBlockEntity holds one DisplayState. The shape is
 * fixed and does not depend on the state. Removing the block drops its DisplaySurfaces entry,
 * keyed by SurfaceBlockEntity.address.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcShapes;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

/**
 * The holographic display table: a tabletop showing text and an optional
 * icon + colour.
 */
public class HoloTableBlock extends BhcBlock implements EntityBlock {
    /**
     * This supplier is read only when an entity is created, in newBlockEntity.
     */
    private final Supplier<? extends BlockEntityType<HoloTableBlockEntity>> type;

    public HoloTableBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<HoloTableBlockEntity>> type) {
        super(properties);
        this.type = type;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HoloTableBlockEntity(type.get(), pos, state);
    }

    @Override
    protected void onRemovedFromWorld(BlockState state, Level level, BlockPos pos) {
        // Keyed the same way as HoloSignBlock, from the level and this position.
        DisplaySurfaces.remove(SurfaceBlockEntity.address(level, pos));
    }

    /**
     * A 12×10×12 pedestal sits under a full-width top 5 pixels thick that ends at y 15, one pixel
     * short of a full block.
     */
    @Override
    protected VoxelShape computeShape(BlockState state) {
        // A central pedestal and the tabletop slab.
        return BhcShapes.of(
                BhcShapes.box(2, 0, 2, 14, 10, 14),
                BhcShapes.box(0, 10, 0, 16, 15, 16));
    }
}
