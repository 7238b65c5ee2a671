package za.co.weldedor.nerodecor.content.block.command;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The shape of a command console within a run: straight, or an inner/outer corner in either
 *  hand ({@code *_MIRRORED}). */
public enum ConsoleShape implements StringRepresentable {
    /**
     * These names are serialized as state values, so renaming or reordering them changes saved
     * worlds and model keys.
     */
    STRAIGHT, INNER, OUTER, INNER_MIRRORED, OUTER_MIRRORED;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
