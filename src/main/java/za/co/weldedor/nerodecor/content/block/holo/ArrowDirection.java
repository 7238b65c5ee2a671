package za.co.weldedor.nerodecor.content.block.holo;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The eight directions a holographic guidance arrow can point. */
public enum ArrowDirection implements StringRepresentable {
    UP,
    UP_RIGHT,
    RIGHT,
    DOWN_RIGHT,
    DOWN,
    DOWN_LEFT,
    LEFT,
    UP_LEFT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Cycles to the next direction, wrapping around. */
    public ArrowDirection next() {
        // Wraps by ordinal, so UP_LEFT goes back to UP; reordering the constants changes the cycle
        // order and what each serialized name means.
        return values()[(ordinal() + 1) % values().length];
    }
}
