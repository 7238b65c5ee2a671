package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-block state for the timed door mechanisms: when the animation started, which way it is
 * heading, and the last known redstone state. The values are synced to clients so they can
 * animate from the same point.
 */
public class DoorAnimBlockEntity extends SyncedBlockEntity {

    private static final String START = "anim_start";
    private static final String OPENING = "opening";
    private static final String POWERED = "powered";

    private long animStart;
    private boolean opening;
    private boolean powered;

    public DoorAnimBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Stamp a new interpolation and push it to clients. */
    public void start(boolean openingDirection) {
        // Without a level there is no game time to stamp, so the call does nothing and no sync is
        // sent.
        if (level == null) {
            return;
        }
        // Storing the start tick rather than a countdown lets each client derive progress from its
        // own clock.
        animStart = level.getGameTime();
        opening = openingDirection;
        sync();
    }

    public boolean powered() {
        return powered;
    }

    /** Records the redstone state; only marks the entity changed when it differs. */
    public void setPowered(boolean value) {
        // Skipping equal values avoids marking the chunk dirty on every redstone update.
        if (powered != value) {
            powered = value;
            setChanged();
        }
    }

    public boolean opening() {
        return opening;
    }

    public long animStart() {
        return animStart;
    }

    /**
     * Linear progress at time {@code now}: {@code 0} closed to {@code 1} open when opening, the
     * reverse when closing, {@code -1} when no animation is running.
     */
    public float transition(float now, int totalTicks) {
        // A start of 0 means no animation was ever stamped, including data read without this key.
        if (animStart == 0L) {
            return -1.0F;
        }
        // Example: start 100, now 104.5, totalTicks 12 gives 0.375, or 0.625 when closing.
        float linear = (now - animStart) / totalTicks;
        // Outside the window the animation is over, so callers fall back to the static state.
        if (linear < 0.0F || linear >= 1.0F) {
            return -1.0F;
        }
        return opening ? linear : 1.0F - linear;
    }

    @Override
    protected void write(ValueOutput output) {
        output.putLong(START, animStart);
        output.putBoolean(OPENING, opening);
        output.putBoolean(POWERED, powered);
    }

    @Override
    protected void read(ValueInput input) {
        // Missing keys read back as 0 and false, which transition treats as no running animation.
        animStart = input.getLongOr(START, 0L);
        opening = input.getBooleanOr(OPENING, false);
        powered = input.getBooleanOr(POWERED, false);
    }
}
