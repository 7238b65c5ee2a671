// Stand-in for Minecraft's Mirror: reflection across a vertical plane (LEFT_RIGHT swaps north and south,
// FRONT_BACK swaps west and east).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction d) {
        return getRotation(d) == Rotation.CLOCKWISE_180 ? d.getOpposite() : d;
    }

    /** The turn that mirroring gives a block facing {@code d}. */
    public Rotation getRotation(Direction d) {
        Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
        return d.getAxis() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
