package za.co.weldedor.nerodecor.content;

import java.util.Locale;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * The décor paint palette: the unpainted {@link #NATURAL} finish followed by the sixteen dye
 * colours. The constant order is the paint gun's cycle order and the order of the paint swatches.
 */
public enum DecorColor implements StringRepresentable {
    /** No paint: a white tint, which leaves the texture's own colours as they are. */
    NATURAL(0xFFFFFF),
    /**
     * The constant order is used on the wire by ordinal and as the paint cycle. Inserting or
     * reordering constants changes both.
     */
    WHITE(0xF2F4F4),
    ORANGE(0xF07A1A),
    MAGENTA(0xC04CBC),
    LIGHT_BLUE(0x45B4E0),
    YELLOW(0xF9D034),
    LIME(0x78C01E),
    PINK(0xEE90B0),
    GRAY(0x434A4E),
    LIGHT_GRAY(0x9A9A94),
    CYAN(0x168E96),
    PURPLE(0x7A2EAE),
    BLUE(0x3840A4),
    BROWN(0x764A2A),
    GREEN(0x56701E),
    RED(0xA8302A),
    BLACK(0x18181C);

    /** Written by name, so reordering the constants keeps saved stacks readable. */
    public static final Codec<DecorColor> CODEC = StringRepresentable.fromEnum(DecorColor::values);
    /** Sent by ordinal; both sides share this enum. */
    public static final StreamCodec<ByteBuf, DecorColor> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[i], DecorColor::ordinal);

    /**
     * 24-bit RGB, with no alpha byte.
     */
    private final int tint;

    DecorColor(int tint) {
        this.tint = tint;
    }

    /** The colour as RGB, without alpha. */
    public int tint() {
        return tint;
    }

    public boolean isNatural() {
        return this == NATURAL;
    }

    @Override
    public String getSerializedName() {
        // The lowercase name, such as "light_blue", is what CODEC and the block-state property
        // use. Renaming a constant breaks existing saves.
        return name().toLowerCase(Locale.ROOT);
    }
}
