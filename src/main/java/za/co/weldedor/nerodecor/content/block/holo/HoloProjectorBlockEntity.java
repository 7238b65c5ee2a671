/*
 * A block entity whose only state is whether the beam is on, starting true. toggle flips it and
 * calls sync from SyncedBlockEntity, and write and read keep it under the key "enabled".
 */
package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import za.co.weldedor.nerodecor.content.block.bulkhead.SyncedBlockEntity;

/** The projector's only state: whether its beam is on. */
public class HoloProjectorBlockEntity extends SyncedBlockEntity {
    private boolean enabled = true;

    public HoloProjectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean enabled() {
        return enabled;
    }

    public void toggle() {
        enabled = !enabled;
        sync();
    }

    @Override
    protected void write(ValueOutput output) {
        output.putBoolean("enabled", enabled);
    }

    @Override
    protected void read(ValueInput input) {
        // A missing key reads as true to match the field's default, so data without the key loads
        // with the beam on.
        enabled = input.getBooleanOr("enabled", true);
    }
}
