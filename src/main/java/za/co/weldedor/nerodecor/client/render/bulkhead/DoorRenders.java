package za.co.weldedor.nerodecor.client.render.bulkhead;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;

/** Shared openness/orientation math for the bulkhead door BE renderers (all work in block-sized [0,1] model space). */
final class DoorRenders {

    private DoorRenders() {}

    /**
     * Animation openness: the BE's own transition while animating; otherwise 0 for a stopped closing animation
     * on a block that is still open, else -1 (nothing to draw).
     */
    static float openness(DoorAnimBlockEntity be, float partialTick, int duration) {
        if (be.getLevel() == null) {
            return -1f;
        }
        // transition returns a negative value when no animation is running, and that case falls
        // through to the state check below.
        float t = be.transition(be.getLevel().getGameTime() + partialTick, duration);
        if (t >= 0f) {
            return t;
        }
        BlockState state = be.getBlockState();
        boolean open = state.hasProperty(BhcProperties.OPEN) && state.getValue(BhcProperties.OPEN);
        // Returns 0 only after a finished closing animation while the block still reports open; a
        // never-animated BE (animStart 0) returns -1.
        return be.animStart() != 0L && !be.opening() && open ? 0f : -1f;
    }

    /** Render yaw for a horizontal facing; any other direction gives 0. */
    static float yRot(Direction facing) {
        return switch (facing) {
            case EAST -> 90f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            default -> 0f;
        };
    }

    /**
     * Converts 16th-of-a-block pixels to model units, for example 8 becomes 0.5.
     */
    static float px(float v) {
        return v / 16f;
    }
}
