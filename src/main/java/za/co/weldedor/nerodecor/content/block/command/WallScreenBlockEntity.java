package za.co.weldedor.nerodecor.content.block.command;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import za.co.weldedor.nerodecor.content.block.holo.DisplayState;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;

/** A block of a joined wall display. Each block resolves its display to the entity at the panel's corner. */
public class WallScreenBlockEntity extends SurfaceBlockEntity {
    /**
     * Every block holds its own display, but only the anchor's is used through displayTarget.
     */
    private final DisplayState display = new DisplayState();

    public WallScreenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public DisplayState display() {
        return display;
    }

    /** The entity at the panel's corner, or null if there is none. */
    @Override
    protected SurfaceBlockEntity displayTarget() {
        // Before the block is attached to a level there is no anchor to resolve.
        if (level == null) return null;
        // The anchor is recomputed on each call, so it follows the panel as blocks are added or
        // removed.
        BlockPos anchor = WallScreenBlock.anchor(level, worldPosition, getBlockState());
        return level.getBlockEntity(anchor) instanceof WallScreenBlockEntity be ? be : null;
    }

    @Override
    protected void displayChanged() {
        super.displayChanged();
        // The panel goes idle while the display is blank and lights up while it shows something.
        if (registering || level == null || level.isClientSide()) return;
        WallScreenBlock.setGroupIdle(level, worldPosition, getBlockState(), display.isBlank());
    }

    @Override
    protected void write(ValueOutput output) {
        // Keys carry the display_ prefix; read must use the same prefix.
        display.write(output, "display_");
    }

    @Override
    protected void read(ValueInput input) {
        display.read(input, "display_");
    }
}
