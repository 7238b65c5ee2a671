package za.co.weldedor.nerodecor.content.block.command;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Eight-way facing for the operator's chair. Placement snaps to the nearest 45°. */
public enum ChairFacing implements StringRepresentable {
    NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Nearest of the eight facings to a yaw in degrees. */
    public static ChairFacing fromBearing(float yaw) {
        // Each facing spans 45 degrees centred on its bearing. floorMod folds negative yaws in:
        // -90 rounds to -2, which becomes 6, WEST.
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return values()[index];
    }

    /** Rotates by quarter turns; eight-way takes two steps per quarter. */
    public ChairFacing rotate(int quarterTurns) {
        // Relies on the constants being declared clockwise, 45 degrees apart. For example, EAST
        // rotated by 3 gives 2 + 6 = 8, which wraps to NORTH.
        return values()[Math.floorMod(ordinal() + quarterTurns * 2, 8)];
    }
}
