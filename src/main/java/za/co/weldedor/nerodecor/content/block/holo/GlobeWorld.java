package za.co.weldedor.nerodecor.content.block.holo;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Which world a holo-globe depicts; {@link #next()} cycles the globe to
 * another one.
 */
public enum GlobeWorld implements StringRepresentable {
    STATION,
    LUNA,
    MARS,
    CINDARA,
    GLACIRA,
    GREENXERTZ,
    NYXARA;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Cycles to the next world, wrapping around. */
    public GlobeWorld next() {
        // Wraps from NYXARA to STATION; the order of the constants sets the cycle and the stored
        // names.
        return values()[(ordinal() + 1) % values().length];
    }
}
