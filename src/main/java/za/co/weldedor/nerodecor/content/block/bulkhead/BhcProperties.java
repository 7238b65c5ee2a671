package za.co.weldedor.nerodecor.content.block.bulkhead;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Block-state properties shared by the Stellar Bulkhead, holo and command blocks, and the two
 * side helpers their links use.
 */
public final class BhcProperties {
    /** Horizontal facing; the vanilla property, so rotation and state files treat it as usual. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The face a mounted part sits against, any of the six. */
    public static final EnumProperty<Direction> FACE = EnumProperty.create("face", Direction.class);
    /** Blast-door member, row-major from the top-left: {@code part / 3} is the row, {@code part % 3} the column. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    /** A matching piece on the positive or negative side of a run. */
    public static final BooleanProperty POS_LINK = BooleanProperty.create("pos_link");
    /**
     * Pairs with POS_LINK; each side is set on its own.
     */
    public static final BooleanProperty NEG_LINK = BooleanProperty.create("neg_link");
    /** Side links of a faced block, seen from its front. */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    /**
     * The right side seen from the front, the mirror of LEFT; rightOf gives its world direction.
     */
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    /**
     * The vanilla up and down flags are reused for vertical links, so state files keep the usual
     * names.
     */
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    /** A wall screen with nothing to show. */
    public static final BooleanProperty IDLE = BooleanProperty.create("idle");
    /**
     * The doors' open flag. It must be the vanilla property itself, the one
     * {@link AnimatedDoorBlock#OPEN} is, or renderers asking through this name would find no door open.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    private BhcProperties() {
    }

    /** The side to the left of a part facing {@code facing}: east of a north-facing part. */
    public static Direction leftOf(Direction facing) {
        // Clockwise seen from above, so a south-facing part's left is west.
        return facing.getClockWise();
    }

    /** The side to the right of a part facing {@code facing}: west of a north-facing part. */
    public static Direction rightOf(Direction facing) {
        // Counter-clockwise, always the opposite of leftOf, so a south-facing part's right is
        // east.
        return facing.getCounterClockWise();
    }
}
