package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The sign's content: two lines and an optional icon/colour override, each
 * stripped to the allowed charset and length.
 */
public class HoloSignBlockEntity extends SurfaceBlockEntity {
    /** The two text lines. */
    private final String[] lines = {"", ""};

    private final DisplayState display = new DisplayState();

    public HoloSignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Line {@code i} (0 or 1), or empty. */
    public String line(int i) {
        // Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return lines[i];
    }

    /** Sets both lines (strips to the allowed charset and length) and syncs to viewers. */
    public void setLines(String first, String second) {
        // The lines use the 32-character line limit, not the 64-character payload limit.
        lines[0] = HoloText.sanitise(first, HoloText.LINE_LENGTH);
        lines[1] = HoloText.sanitise(second, HoloText.LINE_LENGTH);
        // Syncs after both lines are set, so viewers never see one new line next to one old one.
        sync();
    }

    @Override
    protected SurfaceBlockEntity displayTarget() {
        // The sign is its own display target.
        return this;
    }

    @Override
    public DisplayState display() {
        return display;
    }

    @Override
    protected void write(ValueOutput output) {
        output.putString("line0", lines[0]);
        output.putString("line1", lines[1]);
        // The prefix keeps display keys apart from line0 and line1 in the same output.
        display.write(output, "display_");
    }

    @Override
    protected void read(ValueInput input) {
        lines[0] = HoloText.sanitise(input.getStringOr("line0", ""), HoloText.LINE_LENGTH);
        lines[1] = HoloText.sanitise(input.getStringOr("line1", ""), HoloText.LINE_LENGTH);
        // Lines are sanitised again on load, as in setLines.
        display.read(input, "display_");
    }
}
