/*
 * A block entity whose only content is one DisplayState. It names itself as its own display target
 * and stores the display under the prefix "display_".
 */
package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The holo-table's content: one display (text, icon, colour).
 */
public class HoloTableBlockEntity extends SurfaceBlockEntity {
    /**
     * Final, so every display() caller gets the same instance, and changes happen in place through
     * its setters.
     */
    private final DisplayState display = new DisplayState();

    public HoloTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected SurfaceBlockEntity displayTarget() {
        return this;
    }

    @Override
    public DisplayState display() {
        return display;
    }

    @Override
    protected void write(ValueOutput output) {
        display.write(output, "display_");
    }

    @Override
    protected void read(ValueInput input) {
        // DisplayState.read sanitises the text again and drops icon indexes past the ICONS list.
        display.read(input, "display_");
    }
}
